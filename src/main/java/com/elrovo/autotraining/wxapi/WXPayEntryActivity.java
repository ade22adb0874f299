package com.elrovo.autotraining.wxapi;

/**
 * WeChat delivers its payment answer here, handled as WXEntryActivity handles a login answer.
 */
public class WXPayEntryActivity extends WXEntryActivity {
}
