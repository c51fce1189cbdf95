/*
 * Shows a full-width popup with WeChat and WeChat Moments share buttons and a cancel button. The
 * constructor stores the link, title, description and optional thumbnail URL and builds the view.
 * Each share click builds a Umeng web share from those values, hands it to the share API for the
 * chosen platform, and dismisses the popup. A successful share shows a toast and calls the
 * optional ShareCallbackListener.
 */
package com.pelvitec.seventeenassitant.share;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.activity.BaseActivity;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

    private String url;
    private String title;
    private String content;
    /**
     * Stays null when the four-argument constructor is used; getImage then receives a null URL.
     */
    private String imageUrl;

    private BaseActivity mActivity;

    public CustomShareBoard(BaseActivity activity, String url, String title, String content, String imageUrl) {
        super(activity);
        mActivity = activity;
        this.url = url;
        this.title = title;
        this.content = content;
        this.imageUrl = imageUrl;
        initView(activity);
    }

    public CustomShareBoard(BaseActivity activity, String url, String title, String content) {
        super(activity);
        mActivity = activity;
        this.url = url;
        this.title = title;
        this.content = content;
        initView(activity);
    }

    @SuppressLint("InflateParams")
    private void initView(Context context) {

        View rootView = LayoutInflater.from(context).inflate(R.layout.share_board, null);

        rootView.findViewById(R.id.rlWechat).setOnClickListener(this);
        rootView.findViewById(R.id.rlWechatCircle).setOnClickListener(this);
        rootView.findViewById(R.id.btnCancel).setOnClickListener(this);

        this.setContentView(rootView);
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        // Focusable together with a non-null background lets an outside touch or the back key
        // close the popup; PopupWindow needs a background for that on older platform versions.
        this.setFocusable(true);

        this.setBackgroundDrawable(new BitmapDrawable());
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        this.setTouchable(true);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        // Both platforms share the same UMWeb; getImage may return null, and that null is passed
        // to setThumb.
        UMWeb web = new UMWeb(url);
        web.setTitle(title);
        web.setThumb(getImage(imageUrl));
        web.setDescription(content);

        switch (id) {
            case R.id.btnCancel:
                dismiss();
                break;
            case R.id.rlWechat:
                // The popup is dismissed right after share() is called; any result is reported
                // later to umShareListener.
                new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN).setCallback(umShareListener).withMedia(web).share();
                dismiss();
                break;
            case R.id.rlWechatCircle:
                new ShareAction(mActivity).setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).setCallback(umShareListener).withMedia(web).share();
                dismiss();
                break;
        }

    }


    /**
     * Wraps the URL in a UMImage and returns null if construction throws, so a bad image URL does
     * not stop the share.
     */
    private UMImage getImage(String url) {

        UMImage umimage = null;
        try {
            umimage = new UMImage(mActivity, url);
        } catch (Exception e) {
        }
        return umimage;
    }

    /**
     * Only a successful result does anything: it notifies the listener if one is set, then shows a
     * toast; start, error and cancel do nothing.
     */
    private UMShareListener umShareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

            if (listener != null) {
                listener.shareCallback();
            }

            Toast.makeText(mActivity, "分享成功", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    /**
     * Optional; listener is read only in onResult, so it can be set at any time before a share
     * result arrives.
     */
    public void setShareCallbackListener(ShareCallbackListener listener) {
        this.listener = listener;
    }

    private ShareCallbackListener listener;

    public interface ShareCallbackListener {
        void shareCallback();
    }
}
