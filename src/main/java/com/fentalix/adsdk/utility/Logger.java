/*
 * Thin wrappers over android.util.Log at error, info and debug levels. The one-argument forms use
 * the fixed tag below, and String.valueOf turns a null message into "null" before it is logged.
 */
package com.fentalix.adsdk.utility;

import android.util.Log;

/**
 * description ：日志工具类
 */
public class Logger {

    private static final String TAG = "MobiSdk";

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String msg) {
        d(TAG, msg);
    }
}
