/*
 * Bridges JS to the WeChat OpenSDK for login authorization and payment. register records the appId
 * and debug flag on the WechatInfo singleton, makes this plugin WechatInfo's delegate, and creates
 * the IWXAPI handle that the other SDK methods need. getAuthCode and pay save their call and send
 * a request. The answer arrives later through WechatInfo at onResp, which settles the saved call
 * by response type and then frees it.
 */
package com.elrovo.autotraining.plugins.wechat;

import android.util.Log;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@NativePlugin(name = "SJWechat")
public class SJWechatPlugin extends Plugin implements IWXAPIEventHandler {

    // 回执类型：登录授权
    private static final int RETURN_MSG_TYPE_LOGIN = 1;
    // 回执类型：支付
    private static final int RETURN_MSG_TYPE_PAY = 5;

    private IWXAPI iwxapi;

    @PluginMethod
    public void register(PluginCall call) {
        // The delegate is installed before the appId check, so even a rejected register routes
        // later WeChat responses here.
        WechatInfo.getInstance().setWXAPIEventHandler(this);

        // A missing appId becomes the empty string and is rejected below; isDebug defaults to
        // false.
        String appId = call.getString("appId", "");
        Boolean isDebug = call.getBoolean("isDebug", false);

        if (appId.isEmpty()) {
            call.reject("appId can't be empty");
        } else {
            WechatInfo.getInstance().isDebug = isDebug;
            WechatInfo.getInstance().appId = appId;
            // iwxapi stays null until a register with a non-empty appId. isRegistered,
            // isWechatInstalled, getAuthCode and pay depend on that.
            iwxapi = WXAPIFactory.createWXAPI(getContext(), WechatInfo.getInstance().appId, WechatInfo.getInstance().isDebug);
            call.success();
        }
    }

    @PluginMethod
    public void isRegistered(PluginCall call) {
        JSObject ret = new JSObject();
        // Reports only whether a register with a non-empty appId has succeeded on this instance;
        // WeChat itself is not queried.
        ret.put("isRegistered", iwxapi != null);
        call.resolve(ret);
    }

    @PluginMethod
    public void isWechatInstalled(PluginCall call) {
        if (iwxapi == null) {
            call.reject("WXApi not initialized, Call register() first");
        } else {
            JSObject ret = new JSObject();
            ret.put("isInstalled", iwxapi.isWXAppInstalled());
            call.resolve(ret);
        }
    }

    @PluginMethod
    public void getAuthCode(PluginCall call) {
        if (iwxapi == null) {
            call.reject("WXApi not initialized, Call register() first");
            return;
        }
        // The call is saved before sendReq because the result comes back asynchronously through
        // onResp, which looks it up with getSavedCall.
        saveCall(call);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = call.getString("scope", "snsapi_userinfo");
        req.state = call.getString("state", "wechat_sdk_capacitor_plugin");
        iwxapi.sendReq(req);
    }

    @PluginMethod
    public void pay(PluginCall call) {
        if (iwxapi == null) {
            call.reject("WXApi not initialized, Call register() first");
            return;
        }
        saveCall(call);

        // Values are passed through as JS sent them; a missing field stays null in the PayReq.
        String partnerId = call.getString("partnerId");
        String prepayId = call.getString("prepayId");
        String sign = call.getString("sign");
        String timeStamp = call.getString("timeStamp");
        String nonceStr = call.getString("nonceStr");

        PayReq req = new PayReq();
        // package字段固定为“Sign=WXPay”
        req.appId = WechatInfo.getInstance().appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        Log.i("ReqInfo", req.toString());
        iwxapi.sendReq(req);
    }

    /**
     * Requests started from WeChat are ignored.
     */
    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        PluginCall call = getSavedCall();
        if (call == null) {
            return;
        }
        // For response types other than login and pay, the call is neither resolved nor rejected,
        // yet it is still freed below.
        switch (baseResp.getType()) {
            case RETURN_MSG_TYPE_LOGIN: {
                handleOnSendAuth(call, (SendAuth.Resp) baseResp);
                break;
            }
            case RETURN_MSG_TYPE_PAY: {
                handleOnPayResult(call, baseResp);
                break;
            }
        }
        // Freeing after each response keeps a later response from settling the same call twice.
        freeSavedCall();
    }

    /**
     * Resolves with the auth code on ERR_OK; any other errCode rejects with just its number as
     * text.
     */
    private void handleOnSendAuth(PluginCall call, SendAuth.Resp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            JSObject ret = new JSObject();
            ret.put("code", resp.code);
            call.resolve(ret);
        } else {
            call.reject(String.valueOf(resp.errCode));
        }
    }

    /**
     * Unlike login, a user cancel gets the fixed message cancelled, and success resolves with no
     * data.
     */
    private void handleOnPayResult(PluginCall call, BaseResp resp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            call.resolve();
        } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            call.reject("cancelled");
        } else {
            call.reject(String.valueOf(resp.errCode));
        }
    }
}
