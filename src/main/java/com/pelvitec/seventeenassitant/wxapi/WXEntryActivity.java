/*
 * Empty subclass of the Umeng WeChat callback activity; all behavior is inherited.
 */
package com.pelvitec.seventeenassitant.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {

}
