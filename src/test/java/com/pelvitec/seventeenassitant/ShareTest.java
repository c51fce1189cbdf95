/*
 * Checks that a page's h5response share link opens CustomShareBoard as a popup, and that each of
 * its buttons closes it. Without WeChat installed, sharing shows no toast and leaves the page
 * untouched. Once its friend and timeline activities are registered, the friends button sends an
 * ACTION_SEND carrying the decoded share fields and the image Uri, then toasts and calls
 * shareSuccess in the page. The moments button targets the timeline activity. A second test checks
 * that the callback activity is exported and finishes on start.
 */
package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.WebView;
import android.widget.PopupWindow;

import com.pelvitec.seventeenassitant.activity.WebViewActivity;
import com.pelvitec.seventeenassitant.application.Urls;
import com.pelvitec.seventeenassitant.share.CustomShareBoard;
import com.pelvitec.seventeenassitant.wxapi.WXEntryActivity;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class ShareTest extends AppTestBase {

    /**
     * Percent-encoded title, content, url and img parameters, as a page sends them. The assertions
     * expect them decoded in the sent intent.
     */
    private static final String SHARE = "h5response://share?title=%E4%BA%92%E5%8A%A9&content=%E4%B8%80%E8%B5%B7%E6%9D%A5"
            + "&url=https%3A%2F%2Fm.app.example%2Fa.html%3Fid%3D1&img=https%3A%2F%2Fm.app.example%2Fa.png";

    private WebViewActivity shell;
    private WebView web;

    /** The page asks to share, and the board's button is tapped. */
    private PopupWindow shareBy(int button) {
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, SHARE);
        // The board is found as the latest popup window shown in the application.
        PopupWindow board = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(board instanceof CustomShareBoard);
        assertTrue(board.isShowing());
        board.getContentView().findViewById(button).performClick();
        // Every button, cancel included, closes the board.
        assertFalse(board.isShowing());
        return board;
    }

    private void installWeChat(String activity) throws Exception {
        ComponentName component = new ComponentName(ShareAction.WEIXIN_PACKAGE, activity);
        // Implicit startActivity resolution needs the default category, so the filter matches a
        // plain-text ACTION_SEND with that category.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registering both the activity and its filter lets the package manager resolve a share to
        // it.
        shadowOf(shell.getPackageManager()).addActivityIfNotPresent(component);
        shadowOf(shell.getPackageManager()).addIntentFilterForActivity(component, filter);
    }

    @Test
    public void thePageIsSharedToWeChatFriendsOrMomentsThroughTheBoard() throws Exception {
        shell = Robolectric.buildActivity(WebViewActivity.class).setup().get();
        web = shell.findViewById(R.id.web_main);

        shareBy(R.id.rlWechat);
        assertNull(ShadowToast.getTextOfLatestToast());
        // The home page is still the last loaded URL, so shareSuccess was not called.
        assertEquals(Urls.getHomepageUrl(), shadowOf(web).getLastLoadedUrl());

        installWeChat(ShareAction.WEIXIN_FRIEND_UI);
        installWeChat(ShareAction.WEIXIN_TIMELINE_UI);
        shareBy(R.id.btnCancel);
        // Cancel starts nothing, even with the target app present.
        assertNull(shadowOf(shell).getNextStartedActivity());

        shareBy(R.id.rlWechat);
        Intent sent = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals(ShareAction.WEIXIN_FRIEND_UI, sent.getComponent().getClassName());
        assertEquals("互助", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        // The text joins the content and the link with a newline.
        assertEquals("一起来\nhttps://m.app.example/a.html?id=1", sent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://m.app.example/a.png"), sent.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
        assertEquals("javascript:shareSuccess()", shadowOf(web).getLastLoadedUrl());

        shareBy(R.id.rlWechatCircle);
        assertEquals(ShareAction.WEIXIN_TIMELINE_UI, shadowOf(shell).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theWeChatCallbackActivityIsDeclaredAndCloses() throws Exception {
        ComponentName entry = new ComponentName(RuntimeEnvironment.getApplication(), WXEntryActivity.class);
        // Exported, so another app is allowed to start this activity.
        assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(entry, PackageManager.GET_META_DATA).exported);
        assertTrue(Robolectric.buildActivity(WXEntryActivity.class, new Intent().setComponent(entry)).setup().get().isFinishing());
    }
}
