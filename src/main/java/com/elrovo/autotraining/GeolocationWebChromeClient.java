/*
 * Wraps another WebChromeClient so page geolocation requests are answered from the app's own
 * Android location permission. Progress, file chooser, permission request, console and new-window
 * callbacks go to the wrapped client. When there is no wrapped client, each of these callbacks
 * falls back to the base WebChromeClient behavior. Callbacks not overridden here never reach the
 * wrapped client.
 */
package com.elrovo.autotraining;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Message;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import androidx.core.content.ContextCompat;

public class GeolocationWebChromeClient extends WebChromeClient {

    private final Activity activity;
    /**
     * Client this one replaces on the WebView; it may be null, in which case every forwarding
     * method below uses the superclass default.
     */
    private final WebChromeClient delegate;

    public GeolocationWebChromeClient(WebChromeClient delegate, Activity activity) {
        super();
        this.delegate = delegate;
        this.activity = activity;
    }

    @Override
    public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
        // No dialog is shown here: the answer is simply whether the app already holds a location
        // permission.
        boolean allow = hasLocationPermission();
        // Passing retain as false keeps the WebView from remembering the answer, so the next page
        // request is checked against the current permission state again.
        callback.invoke(origin, allow, false);
    }

    private boolean hasLocationPermission() {
        // Either grant is enough, so a user who allowed only approximate location still lets pages
        // read a position.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (delegate != null) {
            delegate.onProgressChanged(view, newProgress);
        } else {
            super.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (delegate != null) {
            // The delegate's return value decides whether the chooser counts as handled, so it is
            // returned unchanged.
            return delegate.onShowFileChooser(webView, filePathCallback, fileChooserParams);
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onPermissionRequest(PermissionRequest request) {
        if (delegate != null) {
            delegate.onPermissionRequest(request);
        } else {
            super.onPermissionRequest(request);
        }
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (delegate != null) {
            return delegate.onConsoleMessage(consoleMessage);
        }
        return super.onConsoleMessage(consoleMessage);
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        if (delegate != null) {
            return delegate.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }
        return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
    }
}
