/*
 * Static helpers used across the app: click debouncing, version lookup, activity navigation,
 * phone-number and network checks, the WebView header, clearing login data and date formatting.
 * Only isFastDoubleClick keeps state, the time of its last call, and that state is shared by every
 * caller.
 */
package com.pelvitec.seventeenassitant.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.pelvitec.seventeenassitant.BuildConfig;
import com.pelvitec.seventeenassitant.application.Urls;
import com.umeng.socialize.PlatformConfig;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class CommonUtil {

    /**
     * Time of the previous isFastDoubleClick call in milliseconds. It starts at 0, so the first
     * call is never treated as fast.
     */
    private static long lastClickTime;

    /**
     * 两次点击间隔小于500毫秒视为重复点击
     */
    public static synchronized boolean isFastDoubleClick() {
        long time = System.currentTimeMillis();
        // Example: calls at 1000 ms and 1300 ms give 300 < 500, so the second is true. The stamp
        // is updated either way, so a run of rapid taps keeps extending the window.
        boolean fast = time - lastClickTime < 500;
        lastClickTime = time;
        return fast;
    }

    /**
     * 注册微信平台
     */
    public static void addWXPlatform() {
        PlatformConfig.setWeixin(Constant.PAY_APP_ID);
    }

    public static int getVersionCode(Context context) {
        try {
            // Falls back to 0 when the package name is not found. GuidePageActivity stores this
            // value.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    /**
     * Extras are attached only when a bundle is given. With finish set to true, the caller
     * finishes after starting the next screen, so Back does not return to it.
     */
    public static void openActicity(Activity activity, Class<?> cls, Bundle bundle, boolean finish) {
        Intent intent = new Intent(activity, cls);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        if (finish) {
            activity.finish();
        }
    }

    public static boolean isMobileNO(String mobiles) {
        // Requires exactly 11 digits: a leading 1, then a digit from 3 to 9. 13800138000 passes.
        // 12800138000 and 1380013800 fail. A null argument throws.
        return mobiles.matches("^1[3-9]\\d{9}$");
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network, info is null and the result is false.
        return info != null && info.isConnected();
    }

    /**
     * 渠道名
     */
    public static String getChannelName(Context context) {
        // The context is unused; the result is the build flavor.
        return BuildConfig.FLAVOR;
    }

    /**
     * WebView 请求附加的 header
     */
    public static Map<String, String> createHeaderForWebView(Context context) {
        Map<String, String> header = new HashMap<>();
        header.put("Referer", Urls.refererUrl());
        return header;
    }

    /**
     * 清除登录信息
     */
    public static void calearLoginData() {
        SharedPreferencesUtil.getInstance().remove(SharedPreferencesUtil.KEY_LOGIN_CODE)
                .remove(SharedPreferencesUtil.KEY_USER_INFO);
    }

    public static String date2String(Date date, String pattern) {
        // A new formatter is made on every call, so no formatter state is shared between threads.
        // The default locale applies.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }
}
