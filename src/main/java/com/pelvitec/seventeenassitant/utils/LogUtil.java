/*
 * Logs under the class's simple name; String.valueOf turns a null message into the text "null".
 */
package com.pelvitec.seventeenassitant.utils;

import android.util.Log;

public class LogUtil {

    public static void LogE(Class<?> cls, String msg) {
        Log.e(cls.getSimpleName(), String.valueOf(msg));
    }

    public static void LogI(Class<?> cls, String msg) {
        Log.i(cls.getSimpleName(), String.valueOf(msg));
    }
}
