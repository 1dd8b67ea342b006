package com.britemex.op.toufang.dy.wxapi;

/**
 * 微信回调入口
 */
public class WXEntryActivity extends com.fenmetix.opensdk.wechatlogin.WXEntryActivity {
}
