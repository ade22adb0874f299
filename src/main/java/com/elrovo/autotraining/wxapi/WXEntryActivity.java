package com.elrovo.autotraining.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.elrovo.autotraining.plugins.wechat.WechatInfo;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat delivers its login answer here. The SDK reads the intent and hands the answer to
 * WechatInfo, which forwards it to SJWechatPlugin.
 */
public class WXEntryActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, WechatInfo.getInstance().appId, false).handleIntent(getIntent(), WechatInfo.getInstance());
        finish();
    }
}
