/*
 * Receives Baidu push callbacks and relays them to the SJPush Capacitor plugin. Bind and unbind
 * results settle the call the plugin holds as saved. That call is found through
 * SJPushPlugin.getSJPushInstance, which is null until the plugin has loaded and while its web view
 * is absent. Notification arrivals and clicks become JS events carrying title, description and
 * customStr. Pass-through messages are logged and their custom JSON parsed but not forwarded, and
 * the tag callbacks have empty bodies.
 */
package com.elrovo.autotraining.plugins.push;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.baidu.android.pushservice.PushMessageReceiver;
import com.getcapacitor.JSObject;
import com.getcapacitor.PluginCall;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接收百度推送的回调，
 * 绑定/解绑结果返回给 SJPushPlugin 保存的调用，通知的到达和点击事件转发给 SJPushPlugin
 */

public class SJPushMessageReceiver extends PushMessageReceiver {

    /**
     * Log tag shared by every callback, the simple class name.
     */
    public static final String TAG = SJPushMessageReceiver.class.getSimpleName();

    /**
     * Settles the call saved on the plugin. Only errorCode 0 resolves, with status, channelId and
     * userId. Any other code rejects with a fixed message, and the code itself is only logged.
     * A result with no saved call is dropped.
     */
    @Override
    public void onBind(Context context, int errorCode, String appid, String userId, String channelId, String requestId) {
        Log.d(TAG, "onBind errorCode=" + errorCode + " appId=" + appid + " userId=" + userId + " channelId="
                + channelId + " requestId=" + requestId);

        // When the plugin is not reachable, the bind result is dropped the same way as when no
        // call is saved, leaving only the log line.
        SJPushPlugin sjPushPlugin = SJPushPlugin.getSJPushInstance();
        PluginCall savedCall = sjPushPlugin == null ? null : sjPushPlugin.getSavedCall();
        if (savedCall == null) {
            return;
        }

        if (errorCode == 0) {
            Log.d(TAG, "-------------------绑定成功----------------------");
            JSObject ret = new JSObject();
            ret.put("status", true);
            ret.put("channelId", channelId);
            ret.put("userId", userId);
            savedCall.resolve(ret);
        } else {
            savedCall.reject("绑定失败");
        }
    }

    /**
     * 接收透传消息的回调
     *
     * @param context             上下文
     * @param message             推送的消息体
     * @param customContentString 自定义内容，为空或者json字符串
     */
    @Override
    public void onMessage(Context context, String message, String customContentString) {
        // Only the log line records the message; no plugin event is sent for it.
        String messageString = "透传消息 onMessage=\"" + message + "\" customContentString=" + customContentString;
        Log.d(TAG, messageString);
        // 自定义内容不为空
        if (!TextUtils.isEmpty(customContentString)) {
            // Parsing runs only for non-empty custom content, and malformed JSON is caught and
            // printed, so the callback never throws for a bad payload.
            JSONObject customJson = null;
            try {
                customJson = new JSONObject(customContentString);
                // 是否 服务端下发key值
                String myvalue = null;
                // isNull is true for both a missing key and a JSON null, so myvalue stays null in
                // either case instead of getString throwing.
                if (!customJson.isNull("mykey")) {
                    myvalue = customJson.getString("mykey");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置通知后的点击事件回调
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationClicked(Context context, String title, String description,
                                      String customContent) {
        String notifyString = "通知点击 onNotificationClicked title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContent;
        Log.d(TAG, notifyString);
        // customStr passes customContent through as the raw string, empty or JSON, without parsing
        // it.
        JSObject ret = new JSObject();
        ret.put("title", title);
        ret.put("description", description);
        ret.put("customStr", customContent);
        // Clicks reach JS as pushNotificationActionPerformed, while arrivals use
        // pushNotificationReceived with the same fields. Nothing is sent before the plugin loads.
        SJPushPlugin sjPushPlugin = SJPushPlugin.getSJPushInstance();
        if (sjPushPlugin != null) {
            sjPushPlugin.addNotifyListeners("pushNotificationActionPerformed", ret);
        }
    }

    /**
     * 设置通知到达后的回调
     *
     * @param context       上下文
     * @param title         推送的通知的标题
     * @param description   推送的通知的描述
     * @param customContent 自定义内容，为空或者json字符串
     */
    @Override
    public void onNotificationArrived(Context context, String title, String description,
                                      String customContent) {
        String notifyString = "通知到达 onNotificationArrived  title=\"" + title + "\" description=\""
                + description + "\" customContent=" + customContent;
        Log.d(TAG, notifyString);
        JSObject ret = new JSObject();
        ret.put("title", title);
        ret.put("description", description);
        ret.put("customStr", customContent);
        // The plugin is looked up afresh on every callback, so it reflects the bridge stored by
        // the latest load.
        SJPushPlugin sjPushPlugin = SJPushPlugin.getSJPushInstance();
        if (sjPushPlugin != null) {
            sjPushPlugin.addNotifyListeners("pushNotificationReceived", ret);
        }
    }

    /**
     * Tag set, list and delete results are accepted and discarded; none of them settles the saved
     * call or emits an event.
     */
    @Override
    public void onDelTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onListTags(Context context, int errorCode, List<String> tags, String requestId) {
    }

    @Override
    public void onSetTags(Context context, int errorCode, List<String> successTags, List<String> failTags, String requestId) {
    }

    @Override
    public void onUnbind(Context context, int errorCode, String requestId) {
        // Unbind mirrors onBind: errorCode 0 resolves with only status true, any other code
        // rejects with a fixed message, and the numeric code appears only in this log line.
        String responseString = "onUnbind errorCode=" + errorCode + " requestId = " + requestId;
        Log.d(TAG, responseString);
        SJPushPlugin sjPushPlugin = SJPushPlugin.getSJPushInstance();
        PluginCall savedCall = sjPushPlugin == null ? null : sjPushPlugin.getSavedCall();
        // Without a reachable plugin or a saved call, the unbind result is dropped.
        if (savedCall == null) {
            return;
        }

        if (errorCode == 0) {
            // 解绑定成功
            Log.d(TAG, "解绑成功");
            JSObject ret = new JSObject();
            ret.put("status", true);
            savedCall.resolve(ret);
        } else {
            savedCall.reject("解绑失败");
        }
    }
}
