/*
 * Stand-in for the Umeng share SDK, which no registry reachable here serves (see README).
 * Only the members that the app calls, written from those calls.
 */
package com.umeng.socialize;

/** Holds the WeChat app id that a share needs. */
public class PlatformConfig {

    static String weixinAppId;

    public static void setWeixin(String appId) {
        weixinAppId = appId;
    }
}
