/*
 * Activity that inflates the splash layout, keeps its splash_container FrameLayout and creates an
 * ad loader through the SDK holder. onCreate only prepares these fields and does not request or
 * show an ad.
 */
package com.elrovo.autotraining.plugins.csj_ad;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elrovo.autotraining.R;

public class SJCsjAdSplashActivity extends Activity {
    private static final int AD_TIME_OUT = 3000;
    private String mCodeId = "YOUR_SPLASH_CODE_ID";
    private FrameLayout mSplashContainer; // 用于展示广告的FrameLayout
    private TTAdNative mTTAdNative; // 穿山甲广告管理类
    private boolean mIsSplashClickEye = false;
    private TTSplashAd mSplashAd;
    private static final String TAG = "CsjAdSplashActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain splash_container as a FrameLayout, or the assignment below fails.
        setContentView(R.layout.activity_sjcsj_ad_splash);
        mSplashContainer = findViewById(R.id.splash_container);
        // The loader is created with this activity as its context, so it is tied to this activity
        // instance.
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);
    }
}
