/*
 * Routes WebView file-chooser requests to one of two callbacks supplied by the host. The older
 * openFileChooser entry points use the single-Uri callback, and onShowFileChooser uses the
 * Uri-array callback. Each received page title is copied into an optional TextView. Any
 * constructor argument may be null; the matching feature then does nothing, or falls back to the
 * default WebChromeClient behaviour.
 */
package com.pelvitec.seventeenassitant.utils;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Hands the page's file chooser to whichever callback is set, and shows the page title.
 */
public class MyWebChromeClient extends WebChromeClient {

    private OpenFileChooserCallBack mOpenFileChooserCallBack;
    private OpenFileChooserCallBackForAndroid5 mOpenFileChooserCallBackForAndroid5;
    private TextView mTitle;

    public MyWebChromeClient(OpenFileChooserCallBack openFileChooserCallBack,
                             OpenFileChooserCallBackForAndroid5 openFileChooserCallBackForAndroid5, TextView title) {
        mOpenFileChooserCallBack = openFileChooserCallBack;
        mOpenFileChooserCallBackForAndroid5 = openFileChooserCallBackForAndroid5;
        mTitle = title;
    }

    // Android 3.0+
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
        // This is not an override: older WebViews call it by this exact signature, so the
        // signature must stay as it is. Without a callback, nothing is done with uploadMsg.
        if (mOpenFileChooserCallBack != null) {
            mOpenFileChooserCallBack.openFileChooserCallBack(uploadMsg, acceptType);
        }
    }

    // Android 4.1+
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        // The capture hint is ignored, so both older forms share one path.
        openFileChooser(uploadMsg, acceptType);
    }

    // Android 5.0+
    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mOpenFileChooserCallBackForAndroid5 != null) {
            // Only the first accepted MIME type is passed on. Null params, or an empty list, give
            // the empty string.
            String[] acceptTypes = fileChooserParams == null ? null : fileChooserParams.getAcceptTypes();
            String acceptType = acceptTypes == null || acceptTypes.length == 0 ? "" : acceptTypes[0];
            // The callback's boolean is returned to the WebView as the answer to whether the
            // chooser was handled.
            return mOpenFileChooserCallBackForAndroid5.openFileChooserCallBackForAndroid5(filePathCallback, acceptType);
        }
        // Without the newer callback, the default WebChromeClient handling applies.
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // The title is shown only when a TextView was supplied.
        super.onReceivedTitle(view, title);
        if (mTitle != null) {
            mTitle.setText(title);
        }
    }

    public interface OpenFileChooserCallBack {
        void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType);
    }

    public interface OpenFileChooserCallBackForAndroid5 {
        boolean openFileChooserCallBackForAndroid5(ValueCallback<Uri[]> uploadMsg, String acceptType);
    }
}
