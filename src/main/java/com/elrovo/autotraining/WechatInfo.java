/*
 * Holds the WeChat appId and debug flag in one eagerly created singleton, and relays SDK requests
 * and responses to whichever handler was set last.
 */
package com.elrovo.autotraining;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;

public class WechatInfo implements IWXAPIEventHandler {
    private static final WechatInfo ourInstance = new WechatInfo();
    public String appId;
    public boolean isDebug;  // true 打开日志开关，false 关闭日志开关
    /**
     * Replaced on each setWXAPIEventHandler call; while it is null, onReq and onResp drop events.
     */
    private IWXAPIEventHandler _handler;


    public static WechatInfo getInstance() {
        return ourInstance;
    }

    public void setWXAPIEventHandler(IWXAPIEventHandler handler) {
        this._handler = handler;
    }

    public IWXAPIEventHandler getWxAPIEventHandler() {
        return _handler;
    }

    @Override
    public void onReq(BaseReq baseReq) {
        if (getWxAPIEventHandler() != null) {
            getWxAPIEventHandler().onReq(baseReq);
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // This forwarding is how SJWechatPlugin receives auth and pay results.
        if (getWxAPIEventHandler() != null) {
            getWxAPIEventHandler().onResp(baseResp);
        }
    }
}
