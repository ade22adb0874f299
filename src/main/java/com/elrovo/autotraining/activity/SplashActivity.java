/*
 * Launch screen that asks for agreement to the privacy terms before running a splash ad. On create
 * it reads a first-use flag from preferences. On first use an agreement dialog appears, and
 * declining it leads to a second dialog that exits on a second refusal. Agreeing in either dialog
 * stores the flag as false and starts the ad. The ad helper gets this activity's pause, resume and
 * destroy events and reports the end of the run through a callback, which opens the main screen at
 * most once.
 */
package com.elrovo.autotraining.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.elrovo.autotraining.MainActivity;
import com.elrovo.autotraining.R;
import com.elrovo.autotraining.ad.LingyeSplashHelper;
import com.elrovo.autotraining.dialog.AgreementDialog;
import com.elrovo.autotraining.utils.QMUITouchableSpan;

/**
 * 启动页
 */
public class SplashActivity extends Activity {
    private static final String TAG = "Splash Scheme";
    /**
     * Created only when an ad run starts, so it stays null while an agreement dialog is showing;
     * the lifecycle methods check for that.
     */
    private LingyeSplashHelper splashHelper;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private SharedPreferences preferences;
    private boolean isFirstUse;
    /**
     * Set by the first accepted call to openMainActivity, so repeated finish callbacks start the
     * main screen only once.
     */
    private boolean openedMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initView();
    }

    private void initView() {
        // The preferences file and the key share one name. A missing key reads as true, so a fresh
        // install starts with the agreement dialog.
        preferences = getSharedPreferences("isFirstUse", MODE_PRIVATE);
        isFirstUse = preferences.getBoolean("isFirstUse", true);
        if (isFirstUse) {
            firstDialog();
        } else {
            startSplashAd();
        }
    }

    private void firstDialog() {
        new AgreementDialog(this,
                generateSp("欢迎您使用安驾课堂App!\n请充分阅读《安驾课堂用户服务协议》和《安驾课堂隐私保护政策》，" +
                        "点击“同意并继续”按钮代表您已经同意前述协议及下列约定：为了给" +
                        "您提供浏览服务和保障账号安全，我们会申请系统权限收集设备信息；" +
                        "为了给您提供缓存服务，我们会申请系统存储权限。"),
                null,
                "用户协议和隐私条款")
                .setBtnText("同意并继续", "不同意")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel on this first dialog does not exit; it opens a second dialog
                        // instead.
                        switch (v.getId()) {
                            case R.id.tv_btn_cancel:
                                secondDialog();
                                break;
                            case R.id.tv_btn_confirm:
                                afterAgreement();
                                break;
                        }
                    }
                })
                .show();
    }

    private void secondDialog() {
        new AgreementDialog(this,
                generateSp("我们将严格按照《安驾课堂用户服务协议》和《安驾课堂隐私保护政策》向您提供服务并保护您的个人信息，若您仍不同意，将影响您使用安驾课堂APP"),
                null,
                "用户协议和隐私条款")
                .setBtnText("同意并继续", "不同意并退出")
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                            case R.id.tv_btn_cancel:
                                // A second refusal closes the activity without starting the ad or
                                // the main screen.
                                finish();
                                break;
                            case R.id.tv_btn_confirm:
                                afterAgreement();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Builds the dialog text with every occurrence of the two bracketed titles made clickable,
     * each title opening its own page in WebViewActivity. The two index variables are reused
     * across both loops as match positions and search starts.
     */
    private SpannableString generateSp(String desText) {
        SpannableString sp = new SpannableString(desText);
        int agreeIndex = 0;
        int privacyIndex = 0;
        // Each search starts at the end of the previous match, so every occurrence of the title
        // gets its own span. The loop stops when indexOf returns -1.
        while ((agreeIndex = desText.indexOf("《安驾课堂用户服务协议》", privacyIndex)) > -1) {
            privacyIndex = agreeIndex + "《安驾课堂用户服务协议》".length();
            QMUITouchableSpan agreementSpan = new QMUITouchableSpan(getResources().getColor(R.color.link_color)
                    , getResources().getColor(R.color.link_color)
                    , getResources().getColor(R.color.white)
                    , getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    openAgreementView("https://cdn.example/protocol-1.html");
                }
            };
            // The span covers the whole title including its brackets; INCLUSIVE_EXCLUSIVE
            // stretches it over text inserted at its start but not at its end.
            sp.setSpan(agreementSpan, agreeIndex, privacyIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        // agreeIndex is -1 here, left by the failed search above. indexOf treats a negative start
        // as 0, so this scan begins at the start of the text.
        while ((privacyIndex = desText.indexOf("《安驾课堂隐私保护政策》", agreeIndex)) > -1) {
            agreeIndex = privacyIndex + "《安驾课堂隐私保护政策》".length();
            QMUITouchableSpan privacySpan = new QMUITouchableSpan(getResources().getColor(R.color.link_color)
                    , getResources().getColor(R.color.link_color)
                    , getResources().getColor(R.color.white)
                    , getResources().getColor(R.color.white)) {
                @Override
                public void onSpanClick(View widget) {
                    openAgreementView("https://cdn.example/protocol-3.html");
                }
            };
            sp.setSpan(privacySpan, privacyIndex, agreeIndex, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        }
        return sp;
    }

    private void afterAgreement() {
        // apply writes to disk asynchronously, but the in-memory value changes at once, so the
        // next launch skips the dialog.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("isFirstUse", false);
        editor.apply();
        startSplashAd();
    }

    /**
     * Passes the ad container and the brand logo view to the helper. The helper hides the logo
     * when an ad shows and calls back however the run ends.
     */
    private void startSplashAd() {
        FrameLayout container = findViewById(R.id.fl_splash);
        View brandLogo = findViewById(R.id.iv_brand_splash);
        splashHelper = new LingyeSplashHelper(this, container, brandLogo,
                new LingyeSplashHelper.FinishCallback() {
                    @Override
                    public void onFinished() {
                        openMainActivity();
                    }
                });
        splashHelper.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Forwarded so the helper can tell that an ad click took the user to another screen.
        if (splashHelper != null) {
            splashHelper.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (splashHelper != null) {
            splashHelper.onResume();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the helper's pending timeout and releases its ad object.
        if (splashHelper != null) {
            splashHelper.destroy();
        }
        super.onDestroy();
    }

    private void openMainActivity() {
        // Ignored once the main screen has been requested or while this activity is finishing.
        if (openedMain || isFinishing()) {
            return;
        }
        openedMain = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    startActivity(intent);
                    // Zero animation IDs switch screens without a transition. finish then takes
                    // the splash off the back stack.
                    overridePendingTransition(0, 0);
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * The page address travels in the "url" extra, which WebViewActivity reads.
     */
    private void openAgreementView(String url) {
        Intent intent = new Intent(getApplicationContext(), WebViewActivity.class);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * 获取启动参数
     */
    private void getSchemeInfo() {
        // Logs the host, path and query of the launching intent's data URI; nothing is logged when
        // the intent has no data.
        Uri uri = this.getIntent().getData();
        if (uri != null) {
            String host = uri.getHost();
            String path = uri.getPath();
            String query = uri.getQuery();
            Log.i(TAG, "host = " + host + "path = " + path + "query = " + query);
        }
    }
}
