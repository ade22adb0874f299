/*
 * Exercises the SJWechat plugin through MainScreen under Robolectric. Registration needs a
 * non-empty app id. Login and payment calls stay pending until a WeChat response reaches the
 * matching entry activity. answerFromWechat posts a call and waits until the plugin has saved it.
 * It then sends the response and creates the entry activity, and reads the answer by callback id.
 */
package com.elrovo.autotraining;

import static com.elrovo.autotraining.MainScreen.data;
import static com.elrovo.autotraining.MainScreen.error;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.elrovo.autotraining.wxapi.WXEntryActivity;
import com.elrovo.autotraining.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WechatPluginTest {

    @Test
    public void registerNeedsAnAppId() throws Exception {
        MainScreen main = new MainScreen();
        // An empty app id is refused and leaves the plugin unregistered, as the next check shows.
        assertEquals("appId can't be empty", error(main.call("SJWechat", "register", "{\"appId\":\"\"}")));
        assertFalse(data(main.call("SJWechat", "isRegistered", "{}")).getBoolean("isRegistered"));

        data(main.call("SJWechat", "register", "{\"appId\":\"wx0123456789\"}"));
        assertTrue(data(main.call("SJWechat", "isRegistered", "{}")).getBoolean("isRegistered"));
        // The test device has no WeChat app installed, so this reads false even after a successful
        // registration.
        assertFalse(data(main.call("SJWechat", "isWechatInstalled", "{}")).getBoolean("isInstalled"));
    }

    @Test
    public void wechatAnswersSettleLoginAndPayment() throws Exception {
        MainScreen main = new MainScreen();
        data(main.call("SJWechat", "register", "{\"appId\":\"wx0123456789\"}"));

        SendAuth.Resp login = new SendAuth.Resp();
        login.code = "auth-code-1";
        // A new SendAuth.Resp has errCode 0 (ERR_OK), so the call succeeds and carries the code.
        assertEquals("auth-code-1", data(answerFromWechat(main, "getAuthCode", WXEntryActivity.class, login)).getString("code"));
        login.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        // ERR_AUTH_DENIED is -4, and the login error carries that number as its message.
        assertEquals("-4", error(answerFromWechat(main, "getAuthCode", WXEntryActivity.class, login)));

        PayResp payment = new PayResp();
        assertTrue(answerFromWechat(main, "pay", WXPayEntryActivity.class, payment).getBoolean("success"));
        payment.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // ERR_USER_CANCEL gives the word cancelled, not a number, unlike the login failure above.
        assertEquals("cancelled", error(answerFromWechat(main, "pay", WXPayEntryActivity.class, payment)));
    }

    /**
     * Calls the method, then plays WeChat: sends its answer, with WeChat's token, to the entry
     * activity through the SDK's own message channel, which adds the checksum the SDK verifies.
     */
    private static org.json.JSONObject answerFromWechat(MainScreen main, String method, Class<? extends Activity> entry,
                                                        BaseResp resp) throws Exception {
        // post returns before the plugin answers; the callback id later picks out this call's
        // answer.
        String callbackId = main.post("SJWechat", method, "{}");
        // Sending the response before the call is saved would give the entry activity no pending
        // call to settle.
        MainScreen.await(() -> main.plugin("SJWechat").getSavedCall() != null);
        Application app = main.activity.getApplication();
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = entry.getName();
        args.bundle = new Bundle();
        args.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        // toBundle writes the response's type, errCode and fields, such as the login code, next to
        // the token.
        resp.toBundle(args.bundle);
        MMessageActV2.send(app, args);
        // Robolectric records started activities instead of running them, so the entry intent is
        // taken from the application's queue.
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The plugin's own request to WeChat, sent before, is skipped.
        while (!intent.getComponent().getClassName().equals(entry.getName())) {
            intent = shadowOf(app).getNextStartedActivity();
        }
        // Only create() runs here, and answer is read straight after it, so the response must be
        // settled while the activity is created.
        Robolectric.buildActivity(entry, intent).create();
        return main.answer(callbackId);
    }
}
