/*
 * Requests a splash ad from the ad SDK and shows it in a FrameLayout that is added as a separate
 * window through the activity's WindowManager. showSplash stores the activity, window manager and
 * close listener in static fields. It reuses the container while that container is still attached
 * to a window, and it only starts a load when the container is detached. The load callback places
 * the ad view in the container and adds the container to the window. When the ad is skipped or its
 * countdown ends, SplashAdInteractionListener removes the window; errors, timeouts and ads that
 * cannot be shown go through closeView. Either way the stored listener's onClose is called.
 */
package com.elrovo.autotraining.plugins.csj_ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.MainThread;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.elrovo.autotraining.utils.UIUtils;

import java.lang.ref.WeakReference;

public class SJCsjAdSplashView {
    private static final int AD_TIME_OUT = 3000;
    private static String mCodeId = "YOUR_SPLASH_CODE_ID";
    private static Activity containerActivity;
    private static FrameLayout mSplashContainer;    //用于展示广告的FrameLayout
    private static TTAdNative mTTAdNative;          //穿山甲广告管理类
    private static boolean mIsSplashClickEye = false;
    private static TTSplashAd mSplashAd;
    private static SJCsjAdUtil.splashAdListener listener;
    private static WindowManager wm;
    private static final String TAG = "CsjAdSplashView";

    /**
     * Every call overwrites the static fields, so if an overlay is already showing, no new load
     * starts and only the latest listener will receive onClose.
     */
    public static void showSplash(Activity activity, SJCsjAdUtil.splashAdListener listener) {
        wm=(WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);
        containerActivity=activity;
        SJCsjAdSplashView.listener = listener;
        mTTAdNative = TTAdManagerHolder.get().createAdNative(containerActivity);
        buildViews(activity);
        if (mSplashContainer.getParent() == null) {
            loadSplashAd();
        }
    }

    private static void buildViews(Context context){
        // A container that is not attached is created again, so it takes the current activity.
        if (mSplashContainer == null || mSplashContainer.getParent() == null){
            mSplashContainer = new FrameLayout(context);
        }
    }

    /**
     * 拉取开屏广告，并以悬浮窗的形式展示在当前界面之上。
     *
     */
    private static void loadSplashAd(){
        //创建开屏广告请求参数AdSlot
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        // The express size is given in dp and the image size in px, both taken from the current
        // screen so the ad is requested at full-screen size.
        float expressViewWidth = UIUtils.getScreenWidthDp(containerActivity);
        int width =  UIUtils.getScreenWidthInPx(containerActivity);
        int height =UIUtils.getScreenHeight(containerActivity);
        float expressViewHeight = UIUtils.px2dip(containerActivity,height);
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(mCodeId)
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)
                .setImageAcceptedSize(width, height)
                .build();
        // The listener captures the container and the click-eye flag as they are at load time, so
        // a container created by a later showSplash does not affect this ad's close path.
        final TTSplashAd.AdInteractionListener adInteractionListener = new SplashAdInteractionListener(containerActivity, mIsSplashClickEye, mSplashContainer);
        // AD_TIME_OUT of 3000 ms limits the request; if no ad arrives within that time, onTimeout
        // closes the overlay and notifies the listener.
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            //请求广告，对请求回调的广告作渲染处理
            @Override
            public void onError(int code, String message) {
                Log.d(TAG, String.valueOf(message));
                closeView();
            }

            @Override
            @MainThread
            public void onTimeout() {
                closeView();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d(TAG, "开屏广告请求成功");
                if (ad == null) {
                    closeView();
                    return;
                }
                mSplashAd = ad;
                //悬浮窗参数
                WindowManager.LayoutParams coverLp = new WindowManager.LayoutParams();
                coverLp.gravity = Gravity.CENTER;
                // Copying the activity window's flags makes the overlay window behave like the
                // activity window underneath, for example with the same fullscreen setting.
                coverLp.flags = containerActivity.getWindow().getAttributes().flags;
                // A translucent format lets transparent parts of the ad view show the activity
                // beneath.
                coverLp.format = PixelFormat.TRANSLUCENT;
                //获取SplashView
                View view = ad.getSplashView();
                // Showing is skipped if the SDK returned no view, if there is no container, or if
                // the activity is finishing, because adding a window for a finishing activity
                // would outlive it.
                if (view != null && mSplashContainer != null && !containerActivity.isFinishing()) {
                    mSplashContainer.setVisibility(View.VISIBLE);
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.removeAllViews();
                    mSplashContainer.addView(view);
                    // The default LayoutParams describe a TYPE_APPLICATION window with
                    // MATCH_PARENT width and height, so the ad covers the activity.
                    wm.addView(mSplashContainer,coverLp);
                } else {
                    closeView();
                }

                //设置广告交互监听回调
                ad.setSplashInteractionListener(adInteractionListener);
                //设置下载监听
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;
                        @Override
                        public void onIdle() {

                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }
        }, AD_TIME_OUT);
    }


    public static class SplashAdInteractionListener implements TTSplashAd.AdInteractionListener {

        /**
         * Holding the activity weakly keeps this listener from keeping it alive; closeCurrentView
         * does nothing once the activity has been collected.
         */
        public WeakReference<Activity> mContextRef;
        private  boolean mIsSplashClickEye;
        private  ViewGroup mSplashContainer;

        public SplashAdInteractionListener(Activity context, boolean isSplashClickEye, ViewGroup splashContainer) {
            this.mContextRef = new WeakReference<>(context);
            this.mIsSplashClickEye = isSplashClickEye;
            this.mSplashContainer = splashContainer;
        }

        @Override
        public void onAdClicked(View view, int type) {
            Log.d(TAG, "开屏广告点击");
        }

        @Override
        public void onAdShow(View view, int type) {
            Log.d(TAG, "开屏广告展示");
        }

        @Override
        public void onAdSkip() {
            Log.d(TAG, "开屏广告跳过");
            closeCurrentView(mIsSplashClickEye, mSplashContainer);

        }

        @Override
        public void onAdTimeOver() {
            Log.d(TAG, "开屏广告倒计时结束");
            closeCurrentView(mIsSplashClickEye, mSplashContainer);
        }

        /**
         * The parent check means onClose runs at most once per attachment: after the first skip or
         * time-over event removes the window, a second event finds no parent and returns. The
         * method uses the static wm and listener, which means the values from the latest
         * showSplash.
         */
        private void closeCurrentView(boolean isSplashClickEye, ViewGroup splashContainer) {
            if (this.mContextRef.get() == null) {
                return;
            }

            if (splashContainer != null&&splashContainer.getParent()!=null) {
                splashContainer.removeAllViews();
                wm.removeView(splashContainer);
                listener.onClose();
            }
        }
    }


    /**
     * Unlike closeCurrentView this skips the activity check and calls onClose even when nothing
     * was attached. It is used for load errors, timeouts and ads that were not shown.
     */
    private static void closeView() {
        // WindowManager.removeView throws IllegalArgumentException for a view that is not
        // attached, so the removal only runs when the container currently has a window parent.
        if (mSplashContainer!= null&&mSplashContainer.getParent()!=null) {
            mSplashContainer.removeAllViews();
            wm.removeView(mSplashContainer);
        }
        listener.onClose();
    }
}
