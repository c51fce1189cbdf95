/*
 * Shared constants: intent extra keys, the WeChat pay app id, and a mutable static header map that
 * starts as null.
 */
package com.pelvitec.seventeenassitant.utils;

import java.util.Map;

/**
 * 常量类
 */
public class Constant {
    public static Map<String, String> header = null;

    public static final String INTENT_EXTRA_URL = "url";
    public static final String INTENT_EXTRA_CODE = "intent_extra_code";
    public static final String INTENT_EXTRA_FINGERPRINT = "intent_extra_fingerprint";

    //微信支付
    public static final String PAY_APP_ID = "YOUR_WECHAT_APP_ID";
}
