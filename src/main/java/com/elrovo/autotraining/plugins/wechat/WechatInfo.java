/*
 * Holds the WeChat appId and debug flag for the whole process and forwards SDK request and
 * response callbacks to a single delegate. While no delegate is set, onReq and onResp drop the
 * event.
 */
package com.elrovo.autotraining.plugins.wechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WechatInfo implements IWXAPIEventHandler {

    /**
     * Created eagerly at class load, so getInstance never returns null.
     */
    private static final WechatInfo ourInstance = new WechatInfo();

    public static WechatInfo getInstance() {
        return ourInstance;
    }

    public String appId;
    public boolean isDebug;

    // 接收微信请求和回执的实际处理者
    private IWXAPIEventHandler _handler;

    public void setWXAPIEventHandler(IWXAPIEventHandler handler) {
        // Replaces any earlier delegate, so the plugin instance that registered last receives the
        // callbacks.
        this._handler = handler;
    }

    public IWXAPIEventHandler getWXAPIEventHandler() {
        return _handler;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (getWXAPIEventHandler() != null) {
            getWXAPIEventHandler().onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        if (getWXAPIEventHandler() != null) {
            getWXAPIEventHandler().onResp(baseResp);
        }
    }
}
