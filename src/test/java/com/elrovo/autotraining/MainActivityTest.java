/*
 * Checks MainActivity's start-up wiring and several plugins through the bridge. All ten plugins
 * must be registered, and the WebView's chrome client allows geolocation only once location
 * permission is held. Resuming clears a stored permanent location denial only when the system
 * would show a rationale. The QR scanner and splash-ad calls answer from activity results or
 * window changes. Calls that wait on the user or a timer are posted first and their answers read
 * later, with the main looper run in between.
 */
package com.elrovo.autotraining;

import static android.Manifest.permission.ACCESS_COARSE_LOCATION;
import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.CAMERA;
import static com.elrovo.autotraining.MainScreen.data;
import static com.elrovo.autotraining.MainScreen.error;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.WindowManagerGlobal;
import android.webkit.WebChromeClient;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.uuzuche.lib_zxing.activity.CaptureActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startRegistersPluginsAndHooksGeolocation() {
        MainScreen main = new MainScreen();
        // Each id must resolve to a registered plugin, and the id becomes the assertion message
        // when one is missing.
        for (String plugin : new String[]{"SJWechat", "SJFace", "SJPush", "FileDownloader", "SJDevice",
                "SJPermission", "SJCamera", "SJAlipay", "SJQRCode", "SJCsjAd"}) {
            assertNotNull(plugin, main.activity.getBridge().getPlugin(plugin));
        }
        WebChromeClient client = main.webView.getWebChromeClient();
        assertTrue(client instanceof GeolocationWebChromeClient);
        // The flag starts true, so the first prompt must actively deny.
        boolean[] allowed = {true};
        client.onGeolocationPermissionsShowPrompt("https://localhost", (origin, allow, retain) -> allowed[0] = allow);
        assertFalse(allowed[0]);
        // Coarse location alone is enough for the prompt to be allowed.
        shadowOf(main.activity.getApplication()).grantPermissions(ACCESS_COARSE_LOCATION);
        client.onGeolocationPermissionsShowPrompt("https://localhost", (origin, allow, retain) -> allowed[0] = allow);
        assertTrue(allowed[0]);
    }

    @Test
    public void resumeClearsStaleLocationDenialOnlyWhenTheSystemWouldAskAgain() {
        MainScreen main = new MainScreen();
        SharedPreferences prefs = main.activity.getSharedPreferences("sj_permission_prefs", 0);
        String flag = "permission_permanently_denied_access_fine_location";
        // commit writes synchronously, so the flag is stored before the resume reads it.
        prefs.edit().putBoolean(flag, true).commit();
        // With no rationale, the system would not ask again, so the denial stays recorded.
        main.controller.pause().resume();
        assertTrue(prefs.getBoolean(flag, false));

        // Once the system would show a rationale, a fresh request is possible and resume clears
        // the flag.
        shadowOf(main.activity.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        main.controller.pause().resume();
        assertFalse(prefs.getBoolean(flag, true));
    }

    @Test
    public void alipayPayResolves() throws Exception {
        MainScreen main = new MainScreen();
        // Only the success flag is checked, not any payment data.
        assertTrue(main.call("SJAlipay", "pay", "{\"orderInfo\":\"app_id=1&biz_content=x\"}").getBoolean("success"));
    }

    @Test
    public void qrScanAsksForCameraThenAnswersWithTheScannerResult() throws Exception {
        MainScreen main = new MainScreen();
        ShadowActivity shadow = shadowOf(main.activity);
        String refused = main.post("SJQRCode", "scanForQRCode", "{}");
        // The camera request is made from the plugin thread, so wait until it reaches the
        // activity.
        MainScreen.await(() -> shadow.getLastRequestedPermission() != null);
        assertArrayEquals(new String[]{CAMERA}, shadow.getLastRequestedPermission().requestedPermissions);
        // Denying the request rejects the posted call with the bridge's message.
        main.activity.onRequestPermissionsResult(shadow.getLastRequestedPermission().requestCode,
                new String[]{CAMERA}, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("User denied permission", error(main.answer(refused)));

        // With camera granted, the scanner activity is started and its result_string extra becomes
        // the answer.
        shadowOf(main.activity.getApplication()).grantPermissions(CAMERA);
        String scanned = main.post("SJQRCode", "scanForQRCode", "{}");
        Intent scanner = startedScanner(shadow);
        shadow.receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("result_string", "https://qr.example/1"));
        assertEquals("https://qr.example/1", data(main.answer(scanned)).getString("result"));

        String closed = main.post("SJQRCode", "scanForQRCode", "{}");
        // A cancelled scan with no intent rejects with "fail".
        shadow.receiveResult(startedScanner(shadow), Activity.RESULT_CANCELED, null);
        assertEquals("fail", error(main.answer(closed)));
    }

    /**
     * Skips started intents until one names a component, then checks that it is the zxing capture
     * screen.
     */
    private static Intent startedScanner(ShadowActivity shadow) {
        Intent[] started = new Intent[1];
        // Permission requests are started as activities too, with no component.
        MainScreen.await(() -> (started[0] = shadow.getNextStartedActivity()) != null && started[0].getComponent() != null);
        assertEquals(CaptureActivity.class.getName(), started[0].getComponent().getClassName());
        return started[0];
    }

    @Test
    public void csjSplashAdShowsAnOverlayAndResolvesWhenItCloses() throws Exception {
        MainScreen main = new MainScreen();
        // The ad is shown as an extra window, so the window count before and after measures the
        // overlay.
        int windows = WindowManagerGlobal.getInstance().getWindowViews().size();
        String splash = main.post("SJCsjAd", "loadSplashAd", "{}");
        MainScreen.await(() -> WindowManagerGlobal.getInstance().getWindowViews().size() == windows + 1);
        // The call has not answered while the ad is on screen.
        assertNull(shadowOf(main.webView).getLastEvaluatedJavascript());

        // Advancing past the ad's display time closes it. The call then resolves with type splash
        // and value 0, and the window is removed.
        MainScreen.idleFor(TTSplashAd.DISPLAY_MS);
        JSONObject result = data(main.answer(splash));
        assertEquals("splash", result.getString("type"));
        assertEquals(0, result.getInt("value"));
        assertEquals(windows, WindowManagerGlobal.getInstance().getWindowViews().size());
    }

    @Test
    public void csjSplashAdResolvesWhenTheAdFailsToLoad() throws Exception {
        MainScreen main = new MainScreen();
        // loadError is a static on the ad stub, so the finally block resets it for other tests.
        TTAdNative.loadError = "network error";
        try {
            assertEquals("splash", data(main.call("SJCsjAd", "loadSplashAd", "{}")).getString("type"));
        } finally {
            TTAdNative.loadError = null;
        }
    }
}
