/*
 * Wraps the WeChat SDK for the web layer. register creates the API object and stores appId and
 * isDebug in WechatInfo; getAuthCode and pay then save the call and send a request. Replies arrive
 * later through WechatInfo, which forwards them to this plugin because register installed it as
 * the handler. onResp settles the saved call by response type and frees it, so register must run
 * before the other methods.
 */
package com.elrovo.autotraining;

import com.getcapacitor.JSObject;
import com.getcapacitor.NativePlugin;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

@NativePlugin(
        name = "SJWechat"
)
public class SJWechatPlugin extends Plugin implements IWXAPIEventHandler {

    private IWXAPI api;


    @PluginMethod
    public void register(PluginCall call) {
        // Installed before the appId check, so even a rejected register replaces the previous
        // handler.
        WechatInfo.getInstance().setWXAPIEventHandler(this);

        // The empty default makes a missing appId fail the same check as an empty one.
        final String appId = call.getString("appId", "");
        final boolean isDebug = call.getBoolean("isDebug", false);

        if (appId.isEmpty()) {
            call.reject("appId can't be null or empty");
            return;
        }
        // 保存信息
        WechatInfo.getInstance().appId = appId;
        WechatInfo.getInstance().isDebug = isDebug;
        // isWechatInstalled, getAuthCode and pay all send through this api field.
        api = WXAPIFactory.createWXAPI(this.getContext(), appId, isDebug);
        call.resolve();
    }

    @PluginMethod
    public void isWechatInstalled(PluginCall call) {
        if (api == null) {
            call.reject("WXApi not initialized. Call register() first.");
            return;
        }
        final JSObject result = new JSObject();
        result.put("isInstalled", api.isWXAppInstalled());
        call.resolve(result);
    }

    @PluginMethod
    public void getAuthCode(PluginCall call) {

        // Saved before sending because the answer comes later through onResp, not from sendReq.
        saveCall(call);
        SendAuth.Req req = new SendAuth.Req();
        req.scope = call.getString("scope", "snsapi_userinfo");
        req.state = call.getString("state", "wechat_sdk_capacitor_plugin");
        api.sendReq(req);

    }


    @PluginMethod
    public void pay(PluginCall call) {
        saveCall(call);

        final String partnerId = call.getString("partnerId");
        final String prepayId = call.getString("prepayId");
        final String sign = call.getString("sign");
        final String timeStamp = call.getString("timeStamp");
        final String nonceStr = call.getString("nonceStr");

        final PayReq req = new PayReq();
        // appId comes from the value stored by register, not from this call.
        req.appId = WechatInfo.getInstance().appId;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = "Sign=WXPay";
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;

        api.sendReq(req);
    }


    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        PluginCall call = getSavedCall();
        if (call == null) {
            return;
        }
        // Only auth and pay responses settle the call; any other type leaves it unsettled.
        switch (baseResp.getType()) {
            case ConstantsAPI.COMMAND_SENDAUTH:
                handleOnSendAuth(call, (SendAuth.Resp) baseResp);
                break;
            case ConstantsAPI.COMMAND_PAY_BY_WX:
                handleOnPayResult(call, baseResp);
                break;
            default:
                break;
        }
        // Freed in every case, so a later response finds no call and returns early.
        freeSavedCall();
    }


    private void handleOnSendAuth(PluginCall call, SendAuth.Resp resp) {
        final int errCode = resp.errCode;

        // Any code but ERR_OK is rejected with its number as text.
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            final JSObject callbackObj = new JSObject();
            callbackObj.put("code", resp.code);
            call.resolve(callbackObj);
        } else {
            call.reject(String.valueOf(errCode));
        }
    }

    private void handleOnPayResult(PluginCall call, BaseResp resp) {
        final int errCode = resp.errCode;

        // Cancellation gets the same cancelled text the face plugin uses; other failures carry
        // their numeric code as text, so -1 becomes "-1".
        if (errCode == BaseResp.ErrCode.ERR_OK) {
            call.resolve();
        } else if (errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            // -2	用户取消
            call.reject("cancelled");
        } else {
            call.reject(String.valueOf(errCode));
        }
    }


}
