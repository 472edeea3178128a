/*
 * Static wrappers over android.util.Log under one tag; String.valueOf turns null into the text
 * "null". error and logError log at error level, and logException logs at warning level.
 */
package com.ralneno.theapp.utils;

import android.util.Log;

/**
 * Writes to the Android log under one tag. Every method accepts null.
 */
public class Logger {

    private static final String TAG = "theapp";

    public static void log(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logError(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void logException(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }
}
