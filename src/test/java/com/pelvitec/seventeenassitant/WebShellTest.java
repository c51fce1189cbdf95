/*
 * Robolectric tests for WebViewActivity, the WebView shell that shows the app's pages. Each test
 * builds a fresh activity through open() and then acts as the WebView would, calling the shell's
 * WebViewClient and WebChromeClient and its "android" JavaScript object directly. It then reads
 * back what the shell did from Robolectric's shadows: the last loaded URL and headers, view
 * visibility, started intents, toasts and popups. The file-upload test also registers
 * MediaStoreProvider under the media authority, so that content Uris can be turned back into file
 * paths.
 */
package com.pelvitec.seventeenassitant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvitec.seventeenassitant.activity.LoginActivity;
import com.pelvitec.seventeenassitant.activity.WebViewActivity;
import com.pelvitec.seventeenassitant.application.Urls;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.ImageUtil;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Holds one activity at a time. The four fields are set together by open(), and each helper reads
 * them, so no helper may run before open().
 */
public class WebShellTest extends AppTestBase {

    private ActivityController<WebViewActivity> controller;
    private WebViewActivity shell;
    private WebView web;
    private WebViewClient client;

    /**
     * setup() runs create, start and resume, so the page load and the clients are in place on
     * return. A second call replaces all four fields, so later calls act on the newest activity
     * only.
     */
    private void open(Intent intent) {
        controller = Robolectric.buildActivity(WebViewActivity.class, intent).setup();
        shell = controller.get();
        web = shell.findViewById(R.id.web_main);
        client = shadowOf(web).getWebViewClient();
    }

    /** The page navigates: the client is asked, as the WebView asks it. */
    private void link(String url) {
        // Robolectric never follows a link by itself. Every URL passed here must be taken by the
        // shell (true), and its effect is then read from loaded() or from the started intents.
        assertTrue(client.shouldOverrideUrlLoading(web, url));
    }

    private String loaded() {
        // This is only the URL of the last loadUrl call the shell made. A link the shell hands to
        // another app leaves it unchanged.
        return shadowOf(web).getLastLoadedUrl();
    }

    private int visibility(int id) {
        return shell.findViewById(id).getVisibility();
    }

    private void assertTab(int imageId, int icon, int textId, int color) {
        // Robolectric records which resource a drawable was built from, so the tab icon is
        // compared by resource id rather than by pixels.
        assertEquals(icon, shadowOf(((ImageView) shell.findViewById(imageId)).getDrawable()).getCreatedFromResId());
        assertEquals(shell.getResources().getColor(color), ((TextView) shell.findViewById(textId)).getCurrentTextColor());
    }

    private void back() {
        // Only a key-up event is sent, so the shell has to react to the back key on ACTION_UP for
        // these tests to pass.
        shell.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void startLoadsThePageWithHeadersAndShowsTabsTitleAndProgress() {
        // With a "url" extra that page is loaded. With no intent at all, the homepage is loaded.
        open(new Intent().putExtra("url", "https://m.app.example/module/other.html"));
        assertEquals("https://m.app.example/module/other.html", loaded());
        open(null);
        assertEquals(Urls.getHomepageUrl(), loaded());
        assertEquals(CommonUtil.createHeaderForWebView(shell), shadowOf(web).getLastAdditionalHttpHeaders());
        assertEquals(Urls.refererUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        assertTrue(web.getSettings().getUserAgentString().endsWith("@17huzhu"));

        // A page that is not a tab hides the bottom tab bar and shows the back arrow; the "My" tab
        // URL does the reverse.
        client.onPageStarted(web, "https://m.app.example/module/other.html", null);
        assertEquals(View.GONE, visibility(R.id.lay_bottom));
        assertEquals(View.VISIBLE, visibility(R.id.imv_back));
        client.onPageStarted(web, Urls.getMyUrl(), null);
        assertEquals(View.VISIBLE, visibility(R.id.lay_bottom));
        assertEquals(View.GONE, visibility(R.id.imv_back));

        shadowOf(web).getWebChromeClient().onReceivedTitle(web, "我的");
        assertEquals("我的", ((TextView) shell.findViewById(R.id.tvTitle)).getText().toString());
        ProgressBar progress = shell.findViewById(R.id.prob_web);
        // A value below 100 shows the bar with that progress (40 here), and 100 hides it again.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 40);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(40, progress.getProgress());
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void tabsAndLinksFromThePage() {
        open(null);
        // Clicking a tab loads its URL, turns its icon and text to the selected look, and resets
        // the other tab.
        shell.findViewById(R.id.lay_mine).performClick();
        assertEquals(Urls.getMyUrl(), loaded());
        assertTab(R.id.imv_mine, R.mipmap.icon_mine_select, R.id.tvMine, R.color.color_ff6a00);
        assertTab(R.id.imv_fundraising, R.mipmap.icon_tab1, R.id.tv_fundraising, R.color.color_666666);
        shell.findViewById(R.id.lay_fundraising).performClick();
        assertEquals(Urls.getHomepageUrl(), loaded());
        assertTab(R.id.imv_fundraising, R.mipmap.icon_tab1_selected, R.id.tv_fundraising, R.color.color_ff6a00);
        assertTab(R.id.imv_mine, R.mipmap.icon_mine_normal, R.id.tvMine, R.color.color_666666);
        link("h5response://toApp?page=page_my");
        assertEquals(Urls.getMyUrl(), loaded());
        link("h5response://toApp?page=page_index");
        assertEquals(Urls.getHomepageUrl(), loaded());

        // Login state is stored first, so the test can show that page_login clears both keys
        // before it starts LoginActivity with request code 104.
        SharedPreferencesUtil.getInstance().putString(SharedPreferencesUtil.KEY_LOGIN_CODE, "c1")
                .putString(SharedPreferencesUtil.KEY_USER_INFO, "{}");
        link("h5response://toApp?page=page_login");
        assertFalse(SharedPreferencesUtil.getInstance().contains(SharedPreferencesUtil.KEY_LOGIN_CODE));
        assertFalse(SharedPreferencesUtil.getInstance().contains(SharedPreferencesUtil.KEY_USER_INFO));
        org.robolectric.shadows.ShadowActivity.IntentForResult login = shadowOf(shell).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(104, login.requestCode);

        // Without CALL_PHONE, a tel: link only asks for the permission and no dial intent is
        // expected. Once the permission is granted, the same link starts ACTION_DIAL with the tel:
        // Uri as its data.
        link("tel:10086");
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(shell).getLastRequestedPermission().requestedPermissions[0]);
        assertNotEquals(Intent.ACTION_DIAL, shadowOf(shell).getNextStartedActivity().getAction());
        shadowOf(shell).grantPermissions(Manifest.permission.CALL_PHONE);
        link("tel:10086");
        Intent call = shadowOf(shell).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:10086", call.getDataString());

        // A page on the app's own host is loaded inside the WebView and again gets the Referer
        // header.
        link("https://m.app.example/module/detail.html?id=1");
        assertEquals("https://m.app.example/module/detail.html?id=1", loaded());
        assertEquals(Urls.refererUrl(), shadowOf(web).getLastAdditionalHttpHeaders().get("Referer"));
        // A page on another host is not loaded here, so loaded() still gives the detail page, and
        // the URL goes out as the data of a started intent instead.
        link("https://other.example/page");
        assertEquals("https://m.app.example/module/detail.html?id=1", loaded());
        assertEquals("https://other.example/page", shadowOf(shell).getNextStartedActivity().getDataString());
    }

    @Test
    public void theJavascriptInterface() {
        open(null);
        WebViewActivity.HtmlObject android = (WebViewActivity.HtmlObject) shadowOf(web).getJavascriptInterface("android");
        SharedPreferencesUtil.getInstance().putString(SharedPreferencesUtil.KEY_LOGIN_CODE, "c1");
        // getAppInfo answers JSON holding the stored login code. After logout the key is removed
        // and the code becomes an empty string, not null.
        assertEquals("{\"code\":\"c1\"}", android.getAppInfo());
        android.logout();
        assertFalse(SharedPreferencesUtil.getInstance().contains(SharedPreferencesUtil.KEY_LOGIN_CODE));
        assertEquals("{\"code\":\"\"}", android.getAppInfo());
        // The stored backUrl is expected with only its scheme lowercased; "toApp" keeps its case.
        android.setBackUrl("H5Response://toApp?page=page_index");
        assertEquals("h5response://toApp?page=page_index", ReflectionHelpers.getField(shell, "backUrl"));
    }

    @Test
    public void backGoesToTheBackUrlOrHistoryAndExitsFromATabOnASecondPress() {
        open(null);
        WebViewActivity.HtmlObject android = (WebViewActivity.HtmlObject) shadowOf(web).getJavascriptInterface("android");
        // Each step sets the current page again through onPageStarted, so the case being tested
        // depends on the page and not on what the step before left behind.
        client.onPageStarted(web, "https://m.app.example/module/detail.html", null);
        android.setBackUrl("h5response://toApp?page=page_index");
        back();
        assertEquals(Urls.getHomepageUrl(), loaded());

        client.onPageStarted(web, "https://m.app.example/module/detail.html", null);
        // When no backUrl applies and history exists, back calls goBack exactly once and loads
        // nothing itself.
        shadowOf(web).setCanGoBack(true);
        back();
        assertEquals(1, shadowOf(web).getGoBackInvocations());

        // On a tab page the first back press only shows a toast. Three seconds later that press no
        // longer counts, so the next press is a first press again and shows the toast without
        // finishing; only the press right after it finishes the activity.
        client.onPageStarted(web, Urls.getHomepageUrl(), null);
        back();
        assertEquals("再次点击退出", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        back();
        assertFalse(shell.isFinishing());
        back();
        assertTrue(shell.isFinishing());
    }

    @Test
    public void restartWithoutLoginLeavesTheMinePage() {
        open(null);
        shell.findViewById(R.id.lay_mine).performClick();
        // The "My" tab was open, but after a restart the homepage is expected in its place.
        controller.pause().stop().restart();
        assertEquals(Urls.getHomepageUrl(), loaded());
    }

    @Test
    public void loadErrorRetryAndPullToRefresh() {
        open(null);
        // The proxy answers false to every method, so the request reports that it is not for the
        // main frame, and such an error must leave the error layout hidden.
        client.onReceivedError(web, (WebResourceRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{WebResourceRequest.class}, (proxy, method, args) -> false), null);
        assertEquals(View.GONE, visibility(R.id.lay_error));
        // The older error callback (code -2 here) switches from the WebView layout to the error
        // layout.
        client.onReceivedError(web, -2, "net::ERR_NAME_NOT_RESOLVED", Urls.getHomepageUrl());
        assertEquals(View.VISIBLE, visibility(R.id.lay_error));
        assertEquals(View.GONE, visibility(R.id.lay_webview));
        // The loaded URL is moved away from the homepage first, so the homepage seen after Retry
        // can only come from the retry itself.
        web.loadUrl("about:blank");
        shell.findViewById(R.id.btn_retry).performClick();
        assertEquals(View.GONE, visibility(R.id.lay_error));
        assertEquals(View.VISIBLE, visibility(R.id.lay_webview));
        assertEquals(Urls.getHomepageUrl(), loaded());

        link("https://m.app.example/module/detail.html");
        SwipeRefreshLayout swipe = shell.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        assertEquals("https://m.app.example/module/detail.html", loaded());
    }

    /** The device's media store: scans a file into a content Uri and answers its path. */
    public static class MediaStoreProvider extends ContentProvider {
        private final List<String> paths = new ArrayList<>();

        @Override
        public Bundle call(String method, String path, Bundle extras) {
            paths.add(path);
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + paths.size()));
            return out;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row holds only the path, so the projection has to name exactly one column,
            // because MatrixCursor rejects a row of another length.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{paths.get(Integer.parseInt(uri.getLastPathSegment()) - 1)});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded successfully.
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The page's file input: the chooser opens the popup, and the result goes back to the page. */
    private AtomicReference<Uri[]> chooseFile() {
        // The reference starts as an empty array, not null, so a later assertNull proves that the
        // callback was actually given null.
        AtomicReference<Uri[]> received = new AtomicReference<>(new Uri[0]);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, new ValueCallback<Uri[]>() {
            @Override
            public void onReceiveValue(Uri[] value) {
                received.set(value);
            }
        }, null);
        return received;
    }

    private void tapInPopup(int id) {
        // The popup is read from the application's shadow, and it must be showing before a button
        // inside it can be tapped.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(id).performClick();
    }

    private Intent startedForResult(String action) {
        // The shell may have started other activities for result first, so those are taken from
        // the queue and skipped. An intent with the given action has to be among them, or the
        // queue runs out before the loop ends.
        Intent intent;
        do {
            intent = shadowOf(shell).getNextStartedActivityForResult().intent;
        } while (!action.equals(intent.getAction()));
        return intent;
    }

    @Test
    public void fileUploadTakesOrChoosesAPhotoOrCancels() throws Exception {
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        open(null);
        File picked = File.createTempFile("picked", ".jpg");
        // The picked file is scanned first, so the gallery can answer with a content Uri. The
        // shell then has to resolve that Uri back to the file and pass the page a file Uri.
        Bundle scanned = shell.getContentResolver().call(MediaStore.AUTHORITY, "scan_file", picked.getPath(), null);
        AtomicReference<Uri[]> received = chooseFile();
        tapInPopup(R.id.tvChoosePhoto);
        Intent gallery = startedForResult(Intent.ACTION_PICK);
        shadowOf(shell).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData((Uri) scanned.getParcelable(Intent.EXTRA_STREAM)));
        assertEquals(Uri.fromFile(picked), received.get()[0]);

        received = chooseFile();
        tapInPopup(R.id.tvTakePhoto);
        Intent camera = startedForResult(MediaStore.ACTION_IMAGE_CAPTURE);
        // Taking a photo should already have created exactly one file in the image directory
        // before any result comes back. An OK result with no data then hands that file to the
        // page.
        File[] photos = new File(ImageUtil.getDirPath()).listFiles();
        assertEquals(1, photos.length);
        shadowOf(shell).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(Uri.fromFile(photos[0]), received.get()[0]);

        received = chooseFile();
        // Cancel in the popup answers the page's callback with null.
        tapInPopup(R.id.btnCancel);
        assertNull(received.get());

        received = chooseFile();
        tapInPopup(R.id.tvChoosePhoto);
        // An OK result from the gallery with no data Uri also gives the page null.
        shadowOf(shell).receiveResult(startedForResult(Intent.ACTION_PICK), Activity.RESULT_OK, new Intent());
        assertNull(received.get());

        received = chooseFile();
        tapInPopup(R.id.tvChoosePhoto);
        shadowOf(shell).receiveResult(startedForResult(Intent.ACTION_PICK), Activity.RESULT_CANCELED, null);
        // The cancelled pick is not checked. A new chooser is opened, and closing its popup
        // without a choice must give that chooser's callback null.
        received = chooseFile();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        assertNull(received.get());
    }
}
