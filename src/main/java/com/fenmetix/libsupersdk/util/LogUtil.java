/*
 * Wraps android.util.Log under one fixed tag. A static debug switch starts off and can be flipped
 * at any time through setDebugMode.
 */
package com.fenmetix.libsupersdk.util;

import android.util.Log;

/**
 * The SDK's log: debug lines print only in debug mode, errors always.
 */
public class LogUtil {

    private static final String TAG = "SuperSDK";
    private static boolean debugMode = false;

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (debugMode) {
            // String.valueOf logs a null message as the text "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String msg, Throwable throwable) {
        Log.e(TAG, String.valueOf(msg), throwable);
    }
}
