// Stand-in for the Pangle ad SDK's loader (com.bytedance.sdk.openadsdk, not served here): every
// splash load delivers a blank placeholder ad. Tests may set loadError to play an ad network that
// answers with an error.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class TTAdNative {

    public static String loadError;

    private final Context context;

    TTAdNative(Context context) {
        this.context = context;
    }

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public void loadSplashAd(AdSlot adSlot, SplashAdListener listener, int timeout) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (loadError != null) {
                listener.onError(-1, loadError);
            } else {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }
        });
    }
}
