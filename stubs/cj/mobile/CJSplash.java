// Stand-in for the Lingye splash ad (cj.mobile, not served here): a load delivers a blank
// placeholder ad, shown in the given container, that closes by itself after DISPLAY_MS.
// Tests may set loadError to play an ad network that answers with an error, or answers to false
// to play one that never answers.
package cj.mobile;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import cj.mobile.listener.CJSplashListener;

public class CJSplash {

    public static final long DISPLAY_MS = 3000L;
    public static String loadError;
    public static boolean answers = true;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private CJSplashListener listener;

    public void loadAd(Activity activity, String posId, int width, int height, CJSplashListener listener) {
        this.listener = listener;
        if (!answers) {
            return;
        }
        handler.post(() -> {
            if (loadError != null) {
                listener.onError("-1", loadError);
            } else {
                listener.onLoad();
            }
        });
    }

    public void showAd(Activity activity, ViewGroup container) {
        View ad = new View(activity);
        ad.setBackgroundColor(Color.LTGRAY);
        container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onShow();
        handler.postDelayed(() -> {
            container.removeView(ad);
            listener.onClose();
        }, DISPLAY_MS);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }
}
