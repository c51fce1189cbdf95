package com.pelvitec.seventeenassitant.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.pelvitec.seventeenassitant.BuildConfig;
import com.pelvitec.seventeenassitant.R;
import com.pelvitec.seventeenassitant.application.AppManager;
import com.pelvitec.seventeenassitant.application.Urls;
import com.pelvitec.seventeenassitant.share.CustomShareBoard;
import com.pelvitec.seventeenassitant.utils.CommonUtil;
import com.pelvitec.seventeenassitant.utils.Constant;
import com.pelvitec.seventeenassitant.utils.ImageUtil;
import com.pelvitec.seventeenassitant.utils.LogUtil;
import com.pelvitec.seventeenassitant.utils.MyWebChromeClient;
import com.pelvitec.seventeenassitant.utils.SharedPreferencesUtil;
import com.pelvitec.seventeenassitant.utils.UpdateMeagerUtil;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * initView hands this activity to MyWebChromeClient in the first constructor slot below Lollipop
 * and in the second slot from Lollipop on. This matches the two upload callback types kept in
 * mUploadMsg and mUploadMsgForAndroid5.
 */
public class WebViewActivity extends BaseActivity implements View.OnClickListener, MyWebChromeClient.OpenFileChooserCallBack, MyWebChromeClient.OpenFileChooserCallBackForAndroid5 {
    // 从相册选择
    private static final int REQUEST_CODE_PICK_IMAGE = 100;
    // 照相
    private static final int REQUEST_CODE_IMAGE_CAPTURE = 101;
    // 从相册选择 android 5.0
    private static final int REQUEST_CODE_PICK_IMAGE_FOR_ANDROID5 = 102;
    // 照相 android 5.0
    private static final int REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5 = 103;
    // 登陆
    private static final int REQUEST_CODE_LOGIN = 104;
    /**
     * Address of the page being shown. It is set from the intent, by onPageStarted and by the tab
     * methods. Retry, onRestart and backEvent read it to decide what to load or whether to exit.
     */
    private String url;
    /**
     * Pending pre-Lollipop upload callback. openFileChooserCallBack sets it, and it is cleared
     * once it has been given a Uri or null.
     */
    private ValueCallback<Uri> mUploadMsg;
    private ValueCallback<Uri[]> mUploadMsgForAndroid5;
    /**
     * Back target set by the page through setBackUrl. It may be one of the TO_ scheme links or a
     * plain URL. clearViewState resets it on every tab switch.
     */
    private String backUrl;
    private String payInfo;
    // 参数为1 表示授权申请 call phone
    private int PERMISSIONS_REQUEST_PHONE = 1;
    /**
     * Intent last launched for the camera or the album. It is passed to ImageUtil.retrievePath
     * together with the returned data when the image path is resolved.
     */
    private Intent mSourceIntent = null;
    @Bind(R.id.imv_back)
    ImageView imvBack;
    @Bind(R.id.tvTitle)
    TextView tvTitle;
    @Bind(R.id.web_main)
    WebView webMain;
    @Bind(R.id.imv_fundraising)
    ImageView imvFundraising;
    @Bind(R.id.tv_fundraising)
    TextView tvFundraising;
    @Bind(R.id.lay_fundraising)
    LinearLayout layFundraising;
    @Bind(R.id.imv_mine)
    ImageView imvMine;
    @Bind(R.id.tvMine)
    TextView tvMine;
    @Bind(R.id.lay_mine)
    LinearLayout layMine;
    @Bind(R.id.lay_bottom)
    LinearLayout layBottom;
    @Bind(R.id.btn_retry)
    Button btnRetry;
    @Bind(R.id.lay_error)
    LinearLayout layError;
    @Bind(R.id.lay_webview)
    RelativeLayout layWebview;
    @Bind(R.id.prob_web)
    ProgressBar probWeb;
    @Bind(R.id.swipe_container)
    SwipeRefreshLayout swipeContainer;
    private PopupWindow popupWindow;
    /**
     * Scheme links that pages use to request native navigation. shouldOverrideUrlLoading matches
     * them with contains, and backEvent compares backUrl against the homepage and mine ones by
     * equality.
     */
    private static final String TO_DISCOVER_URL = "h5response://toApp?page=page_discover";// 跳转到发现
    private static final String TO_HOMEPAGE_URL = "h5response://toApp?page=page_index";// 跳转到首页
    private static final String TO_HEALTHY_URL = "h5response://toApp?page=page_healthy";// 跳转到健康
    private static final String TO_MY_URL = "h5response://toApp?page=page_my";// 跳转到我的
    private static final String TO_LOGIN_URL = "h5response://toApp?page=page_login";// 跳转到登陆

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        createDirPath();// 创建一个文件夹
        // The update check is skipped entirely when there is no connection.
        if (CommonUtil.isNetworkConnected(this)) {// 判断网络
            UpdateMeagerUtil updateMeagerUtil = new UpdateMeagerUtil(this);
            updateMeagerUtil.checkNewVersion(false);// 检查版本更新
        }
    }

    @Override
    public void initView() {
        // Remote debugging of page content follows the build type. The API for it exists only from
        // KitKat on, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            WebView.setWebContentsDebuggingEnabled(BuildConfig.DEBUG);
        }
        // 获取传入的url
        if (getIntent() != null && getIntent().getExtras() != null) {
            // The extra is optional. When it is absent, url stays null and the homepage is loaded
            // further down.
            url = getIntent().getExtras().getString(Constant.INTENT_EXTRA_URL, null);
        }
        // Fields must be bound before any listener or WebView setup below dereferences them.
        ButterKnife.bind(this);
        layFundraising.setOnClickListener(this);
        layMine.setOnClickListener(this);
        btnRetry.setOnClickListener(this);
        imvBack.setOnClickListener(this);
        // Up to API 20 the WebView draws in software instead of on a hardware layer.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT_WATCH) {
            webMain.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Cache, history and cookies are cleared on every creation. The no-cache mode also makes
        // every later load bypass the cache, so each run starts without stored web state.
        webMain.clearCache(true);
        webMain.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webMain.clearHistory();
        clearCookies(this);
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // 下拉刷新当前页面
                webMain.loadUrl(webMain.getUrl(), CommonUtil.createHeaderForWebView(WebViewActivity.this));
            }
        });
        WebSettings webSettings = webMain.getSettings();
        // add一个末尾标识，便于h5页面确认当前的环境
        webSettings.setUserAgentString(webSettings.getUserAgentString() + "@17huzhu");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDefaultTextEncodingName("utf-8");
        // 不保存密码
        webSettings.setSavePassword(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // Both clients override only progress reporting and share tvTitle; the SDK check decides
        // which upload interface the client can reach.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webMain.setWebChromeClient(new MyWebChromeClient(null, this, tvTitle) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progress(newProgress);
                }
            });
        } else {
            webMain.setWebChromeClient(new MyWebChromeClient(this, null, tvTitle) {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    progress(newProgress);
                }
            });
        }
        // Exposes HtmlObject to page scripts under the name android.
        webMain.addJavascriptInterface(new HtmlObject(), "android");
        // Installed before the first loadUrl, so the initial page's later navigations already go
        // through the routing below.
        webMain.setWebViewClient(webViewClient);
        if (TextUtils.isEmpty(url)) {
            url = Urls.getHomepageUrl();
        }
        LogUtil.LogE(WebViewActivity.class, url);
        // Every load in this class, including the first one, goes through
        // CommonUtil.createHeaderForWebView so the app headers accompany it.
        webMain.loadUrl(url, CommonUtil.createHeaderForWebView(this));
    }

    /**
     * Hides the bar only at exactly 100. Any lower value, for example 40, shows the bar at that
     * position.
     */
    private void progress(int newProgress) {
        if (newProgress == 100) {
            probWeb.setVisibility(View.GONE);
        } else {
            probWeb.setVisibility(View.VISIBLE);
            probWeb.setProgress(newProgress);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // isBackKey is re-armed on every result, so a later popup closed by back or by an
            // outside tap sends null again.
            isBackKey = true;
            // A non-OK result, such as a cancelled camera, resolves the pending upload callback
            // with null, whichever request it came from.
            if (resultCode != RESULT_OK) {
                receiveNull();
            } else {
                if (requestCode == REQUEST_CODE_IMAGE_CAPTURE || requestCode == REQUEST_CODE_PICK_IMAGE) {
                    receiveData(data);
                } else if (requestCode == REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5 || requestCode == REQUEST_CODE_PICK_IMAGE_FOR_ANDROID5) {
                    receiveDataForAndroid5(data);
                } else if (requestCode == REQUEST_CODE_LOGIN) {
                    // After login, the page's loginSuccess is called only if a login code was
                    // actually stored.
                    String code = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_LOGIN_CODE, "");
                    if (!TextUtils.isEmpty(code)) {
                        String json = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_USER_INFO, "");
                        // The code is passed as a quoted string, but json is inserted unquoted.
                        // The stored user info therefore has to be a JavaScript object literal for
                        // the call to parse.
                        webMain.loadUrl("javascript:loginSuccess('" + code + "'," + json + ")");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resolves the pre-Lollipop callback with a file Uri and clears the callback. The trailing
     * receiveNull then finds a callback only when resolution failed or threw, and in that case
     * delivers null so the page is not left waiting.
     */
    private void receiveData(Intent data) {
        try {
            if (mUploadMsg != null) {
                String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);// 获取拍照或图片的路径
                // An empty path, or a path to a missing file, leaves mUploadMsg set for
                // receiveNull to answer.
                if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                    Uri uri = Uri.fromFile(new File(sourcePath));
                    mUploadMsg.onReceiveValue(uri);
                    mUploadMsg = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 路径无法解析时回传空结果
        receiveNull();
    }

    /**
     * Same flow as receiveData, but for the array callback; the single file is wrapped in a
     * one-element array.
     */
    private void receiveDataForAndroid5(Intent data) {
        try {
            if (mUploadMsgForAndroid5 != null) {
                String sourcePath = ImageUtil.retrievePath(this, mSourceIntent, data);// 获取拍照或图片的路径
                if (!TextUtils.isEmpty(sourcePath) && new File(sourcePath).exists()) {
                    Uri uri = Uri.fromFile(new File(sourcePath));
                    mUploadMsgForAndroid5.onReceiveValue(new Uri[]{uri});
                    mUploadMsgForAndroid5 = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 路径无法解析时回传空结果
        receiveNull();
    }

    /**
     * Every navigation is consumed here because the method always returns true. Even same-site
     * links are reloaded explicitly, so that the app headers go with them.
     */
    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtil.LogE(WebViewActivity.class, url);
            if (!TextUtils.isEmpty(backUrl) && backUrl.length() > 3 && backUrl.substring(0, 3).equals("H5R")) {
                backUrl = "h5r" + backUrl.substring(3);
            }
            // Branches are tested in order with contains, so a URL holding several markers takes
            // the first match. Login first clears the stored login data; LoginActivity's result
            // comes back as REQUEST_CODE_LOGIN.
            if (url.contains(TO_LOGIN_URL)) {
                CommonUtil.calearLoginData();
                Intent intent = new Intent(WebViewActivity.this, LoginActivity.class);
                startActivityForResult(intent, REQUEST_CODE_LOGIN);
            } else if (url.contains(TO_HOMEPAGE_URL)) {
                gotoFundraising();// 去首页（筹款）
            } else if (url.contains(TO_MY_URL) || url.equals(Urls.getMyUrl())) {
                gotoMine();
            } else if (url.contains("h5response://share")) {// 获取h5分享的数据
                try {
                    // Parameters are read by position, not by name. With ?x=Hi&y=Body&z=u%2F1&w=p,
                    // the values are title Hi, content Body, share URL u/1 and image p. A
                    // parameter or an = sign that is missing raises an index exception, which the
                    // catch prints, and no board is shown.
                    String s = url.substring(url.indexOf("?") + 1);
                    String[] params = s.split("&");
                    String title = params[0].split("=")[1];
                    String content = params[1].split("=")[1];
                    String shareUrl = params[2].split("=")[1];
                    String imgUrl = params[3].split("=")[1];
                    shareUrl = URLDecoder.decode(shareUrl, "utf-8");
                    title = URLDecoder.decode(title, "utf-8");
                    content = URLDecoder.decode(content, "utf-8");
                    imgUrl = URLDecoder.decode(imgUrl, "utf-8");
                    CommonUtil.addWXPlatform();
                    CustomShareBoard shareBoard = new CustomShareBoard(WebViewActivity.this, shareUrl, title, content, imgUrl);
                    shareBoard.setShareCallbackListener(new CustomShareBoard.ShareCallbackListener() {
                        @Override
                        public void shareCallback() {
                            // Tells the page that sharing finished by calling its global
                            // shareSuccess function.
                            webMain.loadUrl("javascript:shareSuccess()");
                        }
                    });
                    // 设置弹出窗体的背景
                    shareBoard.setBackgroundDrawable(new ColorDrawable(0x55000000));
                    shareBoard.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (url.contains("h5response://pay")) {
                if (payInfo != null) {

                }
            } else if (url.startsWith("tel:")) {
                // When the permission is missing, this navigation only makes the request. Dialing
                // happens on a later tel: navigation, once the permission has been granted.
                if (ContextCompat.checkSelfPermission(WebViewActivity.this,
                        Manifest.permission.CALL_PHONE)
                        != PackageManager.PERMISSION_GRANTED) {
                    // 请求授权
                    ActivityCompat.requestPermissions(WebViewActivity.this,
                            new String[]{Manifest.permission.CALL_PHONE},
                            PERMISSIONS_REQUEST_PHONE);
                } else {
                    try {
                        Uri uri = Uri.parse(url);
                        // ACTION_DIAL opens the dialer with the number filled in rather than
                        // placing the call.
                        Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                        startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (url.startsWith(Urls.dynamicBaseUrlForH5())) {
                // Links under the dynamic H5 base stay in this WebView and are sent with the app
                // headers.
                view.loadUrl(url, CommonUtil.createHeaderForWebView(WebViewActivity.this));
            } else {
                // 站外链接交给浏览器打开，不带请求头，也接触不到 android 接口
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Records the page being loaded in url, including redirects and history moves, so
            // backEvent and retry act on what is actually shown.
            WebViewActivity.this.url = url;
            // Only exact matches of the homepage and mine URLs show the tabs and hide the back
            // icon. A URL that differs by any query or fragment counts as an inner page.
            if (url.equals(Urls.getHomepageUrl()) || url.equals(Urls.getMyUrl())) {
                layBottom.setVisibility(View.VISIBLE);
                imvBack.setVisibility(View.GONE);
            } else {
                layBottom.setVisibility(View.GONE);
                imvBack.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Stops the pull-to-refresh spinner whatever started this load.
            swipeContainer.setRefreshing(false);
            tvTitle.setText(view.getTitle());
        }


        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Only a main-frame failure switches to the error layout; a failed image or script
            // inside the page leaves the page shown.
            if (request.isForMainFrame()) {
                layWebview.setVisibility(View.GONE);
                layError.setVisibility(View.VISIBLE);
            }
        }

        @SuppressWarnings("deprecation")
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This older callback shows the error layout without checking which resource failed.
            super.onReceivedError(view, errorCode, description, failingUrl);
            layWebview.setVisibility(View.GONE);
            layError.setVisibility(View.VISIBLE);
        }
    };

    @Override
    public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
        // Keeps the callback and opens the popup; acceptType is ignored, so the same photo choices
        // appear for any input.
        mUploadMsg = uploadMsg;
        showOptions();
    }

    /**
     * Requests camera and storage permission if either is missing, but opens the popup either way.
     * The popup is focusable and fills the screen, and its three views reuse this activity's
     * onClick. If it is dismissed while isBackKey is true (back key or outside tap), the pending
     * callback gets null. Choosing a photo option first clears isBackKey through
     * dismissPopupWindow, so the later activity result decides the value instead.
     */
    @SuppressLint("InflateParams")
    public void showOptions() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // 请求授权
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5);
        }
        View contentView = LayoutInflater.from(this).inflate(R.layout.popupwindow_select_image, null);
        TextView mTvTakePhoto = (TextView) contentView.findViewById(R.id.tvTakePhoto);
        TextView mTvChoosePhoto = (TextView) contentView.findViewById(R.id.tvChoosePhoto);
        Button mBtnCancel = (Button) contentView.findViewById(R.id.btnCancel);
        mTvChoosePhoto.setOnClickListener(this);
        mTvTakePhoto.setOnClickListener(this);
        mBtnCancel.setOnClickListener(this);
        try {
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            // 设置弹出窗体的背景
            popupWindow.setBackgroundDrawable(new ColorDrawable(0x55000000));
            // SOFT_INPUT_ADJUST_RESIZE 这个属性表示Activity的主窗口总是会被调整大小，从而保证软键盘显示空间。
            popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.FILL_VERTICAL, 0, 0);
            popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (isBackKey) {
                        receiveNull();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建一个文件夹
     */
    private void createDirPath() {
        try {
            String dirPath = ImageUtil.getDirPath();
            File file = new File(dirPath);
            if (!file.exists()) {
                file.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // 为true时，弹窗关闭会回传空结果
    private boolean isBackKey = true;

    /**
     * Clears isBackKey before dismissing, so the dismiss listener does not null the callback while
     * the camera or album result is still to come. The window is left alone while the activity is
     * finishing.
     */
    private void dismissPopupWindow() {
        isBackKey = false;
        try {
            if (popupWindow != null && popupWindow.isShowing()) {
                if (!isFinishing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @TargetApi(21)
    @Override
    public boolean openFileChooserCallBackForAndroid5(ValueCallback<Uri[]> uploadMsg, String acceptType) {
        mUploadMsgForAndroid5 = uploadMsg;
        showOptions();
        return true;
    }

    @TargetApi(21)
    private void receiveNull() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (mUploadMsgForAndroid5 != null) {
                    mUploadMsgForAndroid5.onReceiveValue(null);
                }
                mUploadMsgForAndroid5 = null;
            } else {
                if (mUploadMsg != null) {
                    mUploadMsg.onReceiveValue(null);
                }
                mUploadMsg = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onRestart() {
        try {
            String code = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_LOGIN_CODE, "");
            if (TextUtils.isEmpty(code)) {
                if (url.equals(Urls.getMyUrl())) {
                    gotoFundraising();
                } else if (url.contains("mine/forfriend.html")) {
                    backEvent();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onRestart();
    }

    @SuppressWarnings("deprecation")
    private void clearCookies(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else {
            CookieSyncManager cookieSyncMngr = CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * 跳到筹款
     */
    private void gotoFundraising() {
        url = Urls.getHomepageUrl();
        webMain.loadUrl(url, CommonUtil.createHeaderForWebView(this));
        clearViewState();
        imvFundraising.setImageResource(R.mipmap.icon_tab1_selected);
        tvFundraising.setTextColor(getResources().getColor(R.color.color_ff6a00));
    }

    /**
     * 跳到我的
     */
    private void gotoMine() {
        url = Urls.getMyUrl();
        webMain.loadUrl(url, CommonUtil.createHeaderForWebView(this));
        clearViewState();
        imvMine.setImageResource(R.mipmap.icon_mine_select);
        tvMine.setTextColor(getResources().getColor(R.color.color_ff6a00));
    }

    // 监听回退键事件
    private void backEvent() {
        if (Urls.getHomepageUrl().equals(url) || Urls.getMyUrl().equals(url)) {
            // 如果是首页和我的页面直接退出
            exit();
        } else {
            if (TO_HOMEPAGE_URL.equals(backUrl)) {
                gotoFundraising();
            } else if (TO_MY_URL.equals(backUrl)) {
                gotoMine();
                tvMine.setTextColor(getResources().getColor(R.color.color_ff6a00));
            } else if (!TextUtils.isEmpty(backUrl)) {
                url = backUrl;
                webMain.loadUrl(backUrl, CommonUtil.createHeaderForWebView(this));
            } else if (webMain.canGoBack()) {
                webMain.goBack();// 返回前一个页面
            } else {
                exit();
            }
        }
    }

    // true表示再按一次返回键退出
    private boolean mExitFlag;

    /**
     * The first call shows a toast and arms mExitFlag for 3000 ms; a second call inside that
     * window exits through AppManager. For example, presses at 0 s and 2 s exit the app, while
     * presses at 0 s and 4 s each only show the toast.
     */
    private void exit() {
        if (mExitFlag) {
            AppManager.getAppManager().appExit(this);
        } else {
            showToast("再次点击退出");
            mExitFlag = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mExitFlag = false;
                }
            }, 3000);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean value = true;
        // Back is handled on key-up and consumed, so the activity's default back handling never
        // runs. Back key-down still goes to super.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            backEvent();
        } else {
            value = super.dispatchKeyEvent(event);
        }
        return value;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imv_back:
                backEvent();
                break;
            case R.id.lay_fundraising:
                MobclickAgent.onEvent(this, "fundraising");
                gotoFundraising();// 去首页（筹款）
                break;
            case R.id.lay_mine:// 去我的页面
                MobclickAgent.onEvent(this, "my");
                gotoMine();
                break;
            case R.id.btn_retry:
                MobclickAgent.onEvent(this, "retry");
                // Restores the page layout and reloads url, which onPageStarted set to the page
                // that failed.
                layWebview.setVisibility(View.VISIBLE);
                layError.setVisibility(View.GONE);
                webMain.loadUrl(url, CommonUtil.createHeaderForWebView(this));
                break;
            case R.id.tvTakePhoto:
                try {
                    // Launches with the request code for the callback type in use, then closes the
                    // popup without sending null, because the result will answer the callback.
                    mSourceIntent = ImageUtil.takeBigPicture();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE_FOR_ANDROID5);
                    } else {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_IMAGE_CAPTURE);
                    }
                    dismissPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tvChoosePhoto:
                try {
                    // Same as taking a photo, but the intent comes from ImageUtil.choosePicture
                    // and the codes are the pick-image ones.
                    mSourceIntent = ImageUtil.choosePicture();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE_FOR_ANDROID5);
                    } else {
                        startActivityForResult(mSourceIntent, REQUEST_CODE_PICK_IMAGE);
                    }
                    dismissPopupWindow();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.btnCancel:
                // Cancel dismisses with isBackKey false, sends null itself, and then re-arms
                // isBackKey for the next popup.
                dismissPopupWindow();
                receiveNull();
                isBackKey = true;
                break;
        }
    }

    /**
     * 清除切换状态
     */
    private void clearViewState() {
        // Dropping backUrl here means that any tab switch ends a back target requested by the
        // page.
        backUrl = null;
        imvFundraising.setImageResource(R.mipmap.icon_tab1);
        imvMine.setImageResource(R.mipmap.icon_mine_normal);
        tvFundraising.setTextColor(getResources().getColor(R.color.color_666666));
        tvMine.setTextColor(getResources().getColor(R.color.color_666666));
    }

    /**
     * Bridge exposed to pages as android. Its methods run on a WebView background thread rather
     * than the UI thread, and they only read or store values, without touching views.
     */
    public class HtmlObject {
        @JavascriptInterface
        public String getAppInfo() {
            JSONObject jsonObject = new JSONObject();
            try {
                String code = SharedPreferencesUtil.getInstance().getString(SharedPreferencesUtil.KEY_LOGIN_CODE, "");
                jsonObject.put("code", code);// 用户登陆凭证
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void setPayInfo(String params) {
            // Stores the raw string from the page; the pay branch of the URL router reads it.
            payInfo = params;
        }

        @JavascriptInterface
        public void setBackUrl(String params) {
            backUrl = params;
            LogUtil.LogE(WebViewActivity.class,"初始  backUrl = " + backUrl);
            if (!TextUtils.isEmpty(backUrl) && backUrl.length() > 3 && backUrl.substring(0, 3).equals("H5R")) {
                backUrl = "h5r" + backUrl.substring(3);
            }
            LogUtil.LogE(WebViewActivity.class,"处理后 backUrl = " + backUrl);
        }

        @JavascriptInterface
        public void logout() {
            LogUtil.LogE(WebViewActivity.class, "logout");
            // Clears the stored login data, so getAppInfo and onRestart see an empty code
            // afterwards.
            CommonUtil.calearLoginData();
        }
    }

}
