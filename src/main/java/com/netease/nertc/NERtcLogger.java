package com.netease.nertc;

import android.util.Log;

/**
 * The module's log, written to the Android log.
 */
public class NERtcLogger {
    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }
}
