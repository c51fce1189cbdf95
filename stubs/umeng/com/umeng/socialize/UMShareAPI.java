/*
 * Stand-in for the Umeng share SDK, which no registry reachable here serves (see README).
 * Only the members that the app calls, written from those calls.
 */
package com.umeng.socialize;

import android.content.Context;

public class UMShareAPI {

    private static UMShareAPI instance;

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }
}
