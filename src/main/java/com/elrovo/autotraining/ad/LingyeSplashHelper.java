/*
 * Runs one splash-ad attempt and reports, at most once, when the splash screen may move on. start
 * sets up the ad SDK, waits until the container has a size, then loads an ad of that size and
 * shows it there, hiding the brand logo once it appears. A five-second load timeout, any setup,
 * load or show error, and the ad closing all end the run through finishOnce. After an ad click,
 * the owner's pause and resume calls delay the end until the user comes back.
 */
package com.elrovo.autotraining.ad;

import android.app.Activity;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import cj.mobile.CJMobileAd;
import cj.mobile.CJSplash;
import cj.mobile.listener.CJInitListener;
import cj.mobile.listener.CJSplashListener;

import com.github.gzuliyujiang.oaid.DeviceIdentifier;

public class LingyeSplashHelper {

    private static final String TAG = "LingyeSplash";
    /**
     * Time allowed for the ad to load or show after the request; when it expires, the run ends
     * without an ad.
     */
    private static final long LOAD_TIMEOUT_MS = 5000L;

    private final Activity activity;
    private final FrameLayout container;
    private final View brandLogo;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final FinishCallback callback;
    private CJSplash splash;
    /**
     * finished lets finishOnce act only once. clicked and openedOther record an ad click and
     * whether the owner paused after it.
     */
    private boolean finished;
    private boolean clicked;
    private boolean openedOther;

    public interface FinishCallback {
        void onFinished();
    }

    public LingyeSplashHelper(Activity activity, FrameLayout container, View brandLogo, FinishCallback callback) {
        this.activity = activity;
        this.container = container;
        this.brandLogo = brandLogo;
        this.callback = callback;
    }

    public void start() {
        // As written, isConfigured returns true, so this check always passes and setup continues.
        if (!LingyeAdConfig.isConfigured()) {
            Log.i(TAG, "AppKey or splash posId empty, skip splash");
            finishOnce();
            return;
        }
        initThenLoad();
    }

    public void onPause() {
        // A pause after a click is taken to mean the ad opened another screen, which stops onClose
        // from ending the run.
        if (clicked) {
            openedOther = true;
        }
    }

    public void onResume() {
        // Coming back after a click ends the run, even if onClose came first; finishOnce ignores
        // repeat calls.
        if (clicked) {
            finishOnce();
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (splash != null) {
            splash.destroy();
            splash = null;
        }
    }

    private void initThenLoad() {
        final Application application = activity.getApplication();
        // The privacy, app-list and OAID settings are all passed to the SDK before init is called.
        CJMobileAd.privacyCompliance(application, true);
        CJMobileAd.isCanUseAppList(false);
        bindOaid(application);

        CJMobileAd.init(application, LingyeAdConfig.APP_KEY, new CJInitListener() {
            @Override
            public void initFailed(String s) {
                Log.e(TAG, "initFailed: " + s);
                finishOnce();
            }

            @Override
            public void initSuccess() {
                Log.i(TAG, "initSuccess");
                waitLayoutThenLoad();
            }
        });
    }

    private void bindOaid(Application application) {
        try {
            // A failed OAID lookup is only logged, so the ad can still load without it.
            String oaid = DeviceIdentifier.getOAID(application);
            if (!TextUtils.isEmpty(oaid)) {
                CJMobileAd.setOaid(application, oaid);
            }
        } catch (Exception e) {
            Log.w(TAG, "bind oaid failed", e);
        }
    }

    private void waitLayoutThenLoad() {
        // If the container already has a size, load now. Otherwise wait for the first layout pass;
        // the listener removes itself so loadSplash runs only once.
        if (container.getWidth() > 0 && container.getHeight() > 0) {
            loadSplash(container.getWidth(), container.getHeight());
            return;
        }
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                loadSplash(container.getWidth(), container.getHeight());
            }
        });
    }

    private void loadSplash(int width, int height) {
        // A container that is still zero-sized after layout cannot hold the ad, so the run ends.
        if (width <= 0 || height <= 0) {
            finishOnce();
            return;
        }
        splash = new CJSplash();
        // The timeout starts before the request. onLoad and onShow cancel it by clearing the
        // handler.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.w(TAG, "splash load timeout");
                finishOnce();
            }
        }, LOAD_TIMEOUT_MS);

        splash.loadAd(activity, LingyeAdConfig.SPLASH_POS_ID, width, height, new CJSplashListener() {
            @Override
            public void onShow() {
                handler.removeCallbacksAndMessages(null);
                hideBrandLogo();
            }

            @Override
            public void onError(String s, String s1) {
                Log.e(TAG, "onError " + s + " " + s1);
                finishOnce();
            }

            @Override
            public void onLoad() {
                handler.removeCallbacksAndMessages(null);
                // splash is null after destroy, and a finishing activity cannot show the ad, so
                // the loaded ad is dropped.
                if (splash == null || activity.isFinishing()) {
                    return;
                }
                splash.showAd(activity, container);
            }

            @Override
            public void onClick() {
                clicked = true;
            }

            @Override
            public void onClose() {
                // When the click opened another screen, onResume ends the run instead, so the main
                // screen does not open behind that screen.
                if (!openedOther) {
                    finishOnce();
                }
            }

            @Override
            public void onShowError(String message) {
                Log.e(TAG, "onShowError " + message);
                finishOnce();
            }
        });
    }

    private void hideBrandLogo() {
        if (brandLogo != null && brandLogo.getVisibility() != View.GONE) {
            brandLogo.setVisibility(View.GONE);
        }
    }

    /**
     * Only the first call has any effect. It cancels a pending timeout and posts the callback, so
     * the callback runs on the main thread after the current SDK callback returns.
     */
    private void finishOnce() {
        if (finished) {
            return;
        }
        finished = true;
        handler.removeCallbacksAndMessages(null);
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFinished();
            }
        });
    }
}
