/*
 * Exposes the SJPush plugin to JS with methods that answer at once and start no push work: binding
 * always rejects, unbinding always resolves with status true, isPushEnabled reports false and
 * resumeWork resolves empty. load stores the bridge statically so SJPushMessageReceiver, which has
 * no plugin reference, can reach the live instance through getSJPushInstance. The receiver then
 * raises events through addNotifyListeners.
 */
package com.elrovo.autotraining.plugins.push;

import com.getcapacitor.Bridge;
import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginHandle;
import com.getcapacitor.PluginMethod;

@NativePlugin(
        name = "SJPush",
        requestCodes = SJPushValues.REQUEST_CODE,
        permissionRequestCode = SJPushValues.PERMISSION_CODE,
        permissions = {}
)
public class SJPushPlugin extends Plugin {

    private static final String xmAppId = "YOUR_XIAOMI_APP_ID";
    private static final String xmAppKey = "YOUR_XIAOMI_APP_KEY";
    private static final String opAppKey = "YOUR_OPPO_APP_KEY";
    private static final String opAppSecret = "YOUR_OPPO_APP_SECRET";

    // Last bridge seen by load; read by getSJPushInstance.
    public static Bridge staticBridge;

    @Override
    public void load() {
        super.load();
        staticBridge = this.bridge;
    }

    @PluginMethod
    public void bindForApp(PluginCall call) {
        call.reject("推送服务已被完全禁用，不允许绑定");
    }


    @PluginMethod
    public void unbindForApp(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("status", true);
        call.resolve(ret);
    }

    @PluginMethod
    public void isPushEnabled(PluginCall call) {
        JSObject ret = new JSObject();
        ret.put("isEnabled", false);
        call.resolve(ret);
    }

    @PluginMethod
    public void resumeWork(PluginCall call) {
        call.resolve();
    }


    public static SJPushPlugin getSJPushInstance() {
        if (staticBridge == null || staticBridge.getWebView() == null) {
            return null;
        }
        // The plugin is looked up by the name in @NativePlugin, so the two strings must stay equal
        // or every lookup returns null.
        PluginHandle plugin = staticBridge.getPlugin("SJPush");
        if (plugin == null) {
            return null;
        }
        return (SJPushPlugin) plugin.getInstance();
    }

    // Forwards to notifyListeners so code outside the plugin class can emit events to JS
    // listeners.
    public void addNotifyListeners(String eventName, JSObject ret){
        notifyListeners(eventName, ret);
    }
}
