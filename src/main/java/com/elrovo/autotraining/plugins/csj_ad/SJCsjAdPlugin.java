/*
 * Capacitor plugin exposed to the web layer as SJCsjAd. It sets up the ad SDK and asks for
 * permissions when the bridge loads it. loadSplashAd shows the overlay from SJCsjAdSplashView and
 * resolves the call with type "splash" and value 0 once the overlay reports that it has closed.
 * handleOnActivityResult can also resolve the saved call from a matching activity result carrying
 * type and value extras.
 */
package com.elrovo.autotraining.plugins.csj_ad;

import android.Manifest;
import android.content.Intent;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;

@NativePlugin(
    name = "SJCsjAd",
    permissions = {
        Manifest.permission.INTERNET,
        Manifest.permission.READ_PHONE_STATE,
    },
    requestCodes = SJCsjAdValues.REQUEST_CODE
)

public class SJCsjAdPlugin extends Plugin {


    @Override
    public void load() {
        super.load();
        // Runs when the bridge loads the plugin, so the SDK holder is ready before any
        // loadSplashAd call reaches createAdNative.
        registerCsjAd();
    }

    //  注册穿山甲 SDK
    private void registerCsjAd() {
        TTAdManagerHolder.init(this.getContext());
        TTAdManagerHolder.get().requestPermissionIfNecessary(this.getContext());
    }


    @PluginMethod
    public void loadSplashAd(PluginCall call) {
        // The call is saved so that handleOnActivityResult can retrieve it later through
        // getSavedCall.
        saveCall(call);
        // The lambda resolves the call it captured, not the saved one, and it fires whenever
        // SJCsjAdSplashView calls onClose, whether the ad was skipped, timed out or failed.
        SJCsjAdSplashView.showSplash(getActivity(), () -> {
            JSObject ret = new JSObject();
            ret.put("type", "splash");
            ret.put("value", 0);
            call.resolve(ret);
        });
    }

    //    处理开屏广告返回事件
    @Override
    protected void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        super.handleOnActivityResult(requestCode, resultCode, data);
        PluginCall savedCall = getSavedCall();
        if (savedCall == null) {
            return;
        }
        // Results with any other request code or result code are ignored, and the saved call stays
        // pending.
        if (requestCode == SJCsjAdValues.REQUEST_CODE && resultCode == SJCsjAdValues.RESULT_SUCCESS) {
            JSObject ret = new JSObject();
            // If the "value" extra is absent, 0 is reported.
            int value = data.getIntExtra("value", 0);
            ret.put("type", data.getStringExtra("type"));
            ret.put("value", value);
            savedCall.resolve(ret);
        }
    }
}
