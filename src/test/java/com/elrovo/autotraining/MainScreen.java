package com.elrovo.autotraining;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.webkit.WebView;

import com.getcapacitor.JSObject;
import com.getcapacitor.MessageHandler;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts MainActivity as the app does and calls its plugins the way the web page does: through
 * Capacitor's androidBridge, reading the answer the bridge evaluates in the WebView.
 */
final class MainScreen {

    final ActivityController<MainActivity> controller;
    final MainActivity activity;
    final WebView webView;
    private final MessageHandler bridge;
    private int lastCallbackId;

    MainScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        webView = activity.getBridge().getWebView();
        bridge = (MessageHandler) shadowOf(webView).getJavascriptInterface("androidBridge");
        idleFor(1000);
    }

    /** Calls the plugin method and returns the web page's answer, or fails when none comes. */
    JSONObject call(String pluginId, String method, String options) throws JSONException {
        return answer(post(pluginId, method, options));
    }

    /** Posts a call and returns its callback id without waiting for an answer. */
    String post(String pluginId, String method, String options) {
        String callbackId = String.valueOf(++lastCallbackId);
        bridge.postMessage("{\"callbackId\":\"" + callbackId + "\",\"pluginId\":\"" + pluginId
                + "\",\"methodName\":\"" + method + "\",\"options\":" + options + "}");
        return callbackId;
    }

    /** The latest answer for this callback id: {success, data} or {success, error}. */
    JSONObject answer(String callbackId) throws JSONException {
        String[] script = new String[1];
        await(() -> {
            script[0] = shadowOf(webView).getLastEvaluatedJavascript();
            return script[0] != null && script[0].contains("\"callbackId\":\"" + callbackId + "\"");
        });
        return new JSONObject(script[0].substring("window.Capacitor.fromNative(".length(), script[0].length() - 1));
    }

    /** Saves a call on the plugin, as the plugin does before it starts a screen for its result. */
    String saveCall(String pluginId, String method) {
        String callbackId = String.valueOf(++lastCallbackId);
        plugin(pluginId).saveCall(new PluginCall(bridge, pluginId, callbackId, method, new JSObject()));
        return callbackId;
    }

    static JSONObject data(JSONObject answer) throws JSONException {
        if (!answer.getBoolean("success")) {
            throw new AssertionError(answer.toString());
        }
        return answer.optJSONObject("data");
    }

    static String error(JSONObject answer) throws JSONException {
        return answer.getJSONObject("error").getString("message");
    }

    @SuppressWarnings("unchecked")
    <T extends Plugin> T plugin(String pluginId) {
        return (T) activity.getBridge().getPlugin(pluginId).getInstance();
    }

    /** Runs the main looper until the condition holds; plugin methods run on their own thread. */
    static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            SystemClock.sleep(5);
        }
    }

    static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
