/*
 * Starts the Capacitor bridge with the app's plugin classes, then wraps the bridge WebView's
 * current chrome client in a GeolocationWebChromeClient and enables geolocation on it. The hook
 * runs at several delays after creation and after each resume. A repeat that finds the wrapper
 * already in place does nothing, so extra attempts are harmless.
 */
package com.elrovo.autotraining;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.elrovo.autotraining.plugins.camera.SJCameraPlugin;
import com.elrovo.autotraining.plugins.csj_ad.SJCsjAdPlugin;
import com.elrovo.autotraining.plugins.device.SJDevicePlugin;
import com.elrovo.autotraining.plugins.face.SJFacePlugin;
import com.elrovo.autotraining.plugins.permission.SJPermissionPlugin;
import com.elrovo.autotraining.plugins.push.SJPushPlugin;
import com.elrovo.autotraining.plugins.wechat.SJWechatPlugin;
import com.getcapacitor.BridgeActivity;
import com.getcapacitor.Plugin;
import com.veluxa.plugins.FileDownloader;

import java.util.ArrayList;

public class MainActivity extends BridgeActivity {

    /**
     * Bound to the main looper, so delayed hook attempts run on the UI thread without blocking
     * startup.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hands these plugin classes to the bridge for registration during initialization.
        init(savedInstanceState, new ArrayList<Class<? extends Plugin>>() {{
            add(SJWechatPlugin.class);
            add(SJFacePlugin.class);
            add(SJPushPlugin.class);
            add(FileDownloader.class);
            add(SJDevicePlugin.class);
            add(SJPermissionPlugin.class);
            add(SJCameraPlugin.class);
            add(SJAlipayPlugin.class);
            add(SJQRCodePlugin.class);
            add(SJCsjAdPlugin.class);
        }});

        scheduleWebViewGeolocationHook(300);
        scheduleWebViewGeolocationHook(1000);
    }

    @Override
    public void onResume() {
        super.onResume();
        SJPermissionPlugin.resetLocationPermanentDeniedIfNeeded(this);
        scheduleWebViewGeolocationHook(0);
        scheduleWebViewGeolocationHook(500);
    }

    private void scheduleWebViewGeolocationHook(long delayMs) {
        mainHandler.postDelayed(this::hookWebViewGeolocation, delayMs);
    }

    private void hookWebViewGeolocation() {
        // On early attempts the bridge or its WebView may not exist yet; such an attempt just
        // returns, and a later scheduled one retries.
        if (bridge == null) return;
        WebView wv = bridge.getWebView();
        if (wv == null) return;
        // Posting to the WebView runs the check and swap on its own thread, after any pending work
        // already queued there.
        wv.post(() -> {
            WebChromeClient current = wv.getWebChromeClient();
            // Avoids wrapping an existing wrapper inside another one; a client installed by
            // something else later is wrapped again on the next attempt.
            if (current instanceof GeolocationWebChromeClient) return;
            wv.setWebChromeClient(new GeolocationWebChromeClient(current, this));
            wv.getSettings().setGeolocationEnabled(true);
            // Stores the geolocation database under the app's files directory.
            wv.getSettings().setGeolocationDatabasePath(getFilesDir().getPath());
        });
    }
}
