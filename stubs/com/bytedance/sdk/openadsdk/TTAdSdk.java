// Stand-in for the Pangle ad SDK (com.bytedance.sdk.openadsdk, not served here): a plain ad
// service, see TTAdNative and TTSplashAd.
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static TTAdManager adManager;

    public static void init(Context context, TTAdConfig config) {
        adManager = new TTAdManager();
    }

    public static TTAdManager getAdManager() {
        return adManager;
    }
}
