/*
 * Stand-in for the Umeng share SDK, which no registry reachable here serves (see README).
 * Only the members that the app calls, written from those calls.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
