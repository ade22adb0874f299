/*
 * Checks SplashActivity's first-launch flow. Accepting the agreement dialog saves the first-use
 * flag and shows a splash ad before MainActivity opens. Refusing it shows a second dialog and then
 * finishes, and the dialog's linked titles open WebViewActivity pages. Later launches skip the
 * dialog, and MainActivity opens exactly once whether the ad shows, fails or never answers within
 * 5 seconds. The ad network is a stub with static loadError and answers switches, which are reset
 * after each test.
 */
package com.elrovo.autotraining;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elrovo.autotraining.activity.SplashActivity;
import com.elrovo.autotraining.activity.WebViewActivity;

import cj.mobile.CJSplash;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * The static switches outlive a test, so they go back to an ad that loads and answers.
     */
    @After
    public void resetAdNetwork() {
        CJSplash.loadError = null;
        CJSplash.answers = true;
    }

    @Test
    public void firstLaunchShowsAgreementAndAcceptRunsAdIntoMain() {
        SplashActivity splash = launch();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(text(dialog, R.id.tv_content).startsWith("欢迎您使用安驾课堂App!"));
        assertEquals("同意并继续", text(dialog, R.id.tv_btn_confirm));

        // Accepting dismisses the dialog and stores isFirstUse as false.
        dialog.findViewById(R.id.tv_btn_confirm).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(prefs().getBoolean("isFirstUse", true));
        // The ad view goes into the splash container and the brand image hides, and nothing is
        // started while the ad shows.
        MainScreen.idleFor(100);
        assertEquals(1, ((FrameLayout) splash.findViewById(R.id.fl_splash)).getChildCount());
        assertEquals(View.GONE, splash.findViewById(R.id.iv_brand_splash).getVisibility());
        assertNull(shadowOf(splash).getNextStartedActivity());

        // Past the ad's display time, the ad ends and MainActivity opens.
        MainScreen.idleFor(CJSplash.DISPLAY_MS);
        assertOpenedMainOnce(splash);
    }

    @Test
    public void refusingBothDialogsFinishesWithoutSaving() {
        SplashActivity splash = launch();
        Dialog first = ShadowDialog.getLatestDialog();
        // Refusing the first dialog opens a second, distinct one.
        first.findViewById(R.id.tv_btn_cancel).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        assertNotSame(first, second);
        assertEquals("不同意并退出", text(second, R.id.tv_btn_cancel));

        // Refusing again finishes the splash without saving the flag or opening anything.
        second.findViewById(R.id.tv_btn_cancel).performClick();
        assertTrue(splash.isFinishing());
        assertTrue(prefs().getBoolean("isFirstUse", true));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void agreementTitlesOpenTheirPages() {
        SplashActivity splash = launch();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.tv_content);
        Spanned text = (Spanned) content.getText();
        ClickableSpan[] spans = text.getSpans(0, text.length(), ClickableSpan.class);
        // There are two linked titles, and their draw state uses link_color.
        assertEquals(2, spans.length);
        TextPaint paint = new TextPaint();
        spans[0].updateDrawState(paint);
        assertEquals(splash.getResources().getColor(R.color.link_color), paint.getColor());

        // The service agreement title maps to protocol-1 and the other title to protocol-3.
        String[] urls = {"https://cdn.example/protocol-1.html", "https://cdn.example/protocol-3.html"};
        for (ClickableSpan span : spans) {
            String title = text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
            span.onClick(content);
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
            assertEquals(urls[title.equals("《安驾课堂用户服务协议》") ? 0 : 1], page.getStringExtra("url"));

            // Each page loads the URL from its intent, and the back button finishes it.
            WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
            assertEquals(page.getStringExtra("url"), shadowOf((WebView) web.findViewById(R.id.my_webview)).getLastLoadedUrl());
            web.findViewById(R.id.wv_back_btn).performClick();
            assertTrue(web.isFinishing());
        }
        // An empty url loads nothing.
        WebViewActivity blank = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", "")).setup().get();
        assertNull(shadowOf((WebView) blank.findViewById(R.id.my_webview)).getLastLoadedUrl());
    }

    @Test
    public void laterLaunchSkipsDialogAndAnAdErrorStillOpensMainOnce() {
        // With isFirstUse false the dialog is skipped, and an ad load error must still open
        // MainActivity once, with no second start after 10 seconds of timers.
        prefs().edit().putBoolean("isFirstUse", false).commit();
        CJSplash.loadError = "no fill";
        SplashActivity splash = launch();
        assertNull(ShadowDialog.getLatestDialog());
        MainScreen.idleFor(10000);
        assertOpenedMainOnce(splash);
    }

    @Test
    public void adLoadTimeoutOpensMain() {
        prefs().edit().putBoolean("isFirstUse", false).commit();
        // An ad that never answers is given up at 5 seconds: nothing opens at 4.9 s, and
        // MainActivity opens by 5.0 s.
        CJSplash.answers = false;
        SplashActivity splash = launch();
        MainScreen.idleFor(4900);
        assertNull(shadowOf(splash).getNextStartedActivity());
        MainScreen.idleFor(100);
        assertOpenedMainOnce(splash);
    }

    private static SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private static SharedPreferences prefs() {
        // The flag lives in a preferences file that is also named isFirstUse.
        return RuntimeEnvironment.getApplication().getSharedPreferences("isFirstUse", 0);
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * Exactly one activity is started, MainActivity, and the splash finishes.
     */
    private static void assertOpenedMainOnce(SplashActivity splash) {
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertTrue(splash.isFinishing());
    }
}
