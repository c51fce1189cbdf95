/*
 * Stand-in for the Umeng share SDK, which no registry reachable here serves (see README).
 * Only the members that the app calls, written from those calls.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

/**
 * Hands a web page to WeChat (package com.tencent.mm) as an ACTION_SEND intent: onStart, then
 * onResult when an activity of WeChat takes it, onError when none does.
 */
public class ShareAction {

    public static final String WEIXIN_PACKAGE = "com.tencent.mm";
    public static final String WEIXIN_FRIEND_UI = "com.tencent.mm.ui.tools.ShareImgUI";
    public static final String WEIXIN_TIMELINE_UI = "com.tencent.mm.ui.tools.ShareToTimeLineUI";

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener listener;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        listener.onStart(platform);
        if (PlatformConfig.weixinAppId == null) {
            listener.onError(platform, new IllegalStateException("WeChat is not registered"));
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setClassName(WEIXIN_PACKAGE, platform == SHARE_MEDIA.WEIXIN_CIRCLE ? WEIXIN_TIMELINE_UI : WEIXIN_FRIEND_UI);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, web.title);
        intent.putExtra(Intent.EXTRA_TEXT, web.description + "\n" + web.url);
        if (web.thumb != null && web.thumb.url != null) {
            intent.putExtra(Intent.EXTRA_STREAM, Uri.parse(web.thumb.url));
        }
        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
            listener.onError(platform, new ActivityNotFoundException("WeChat is not installed"));
            return;
        }
        activity.startActivity(intent);
        listener.onResult(platform);
    }
}
