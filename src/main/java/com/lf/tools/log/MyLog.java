/*
 * Writes info lines to logcat under one fixed tag.
 */
package com.lf.tools.log;

import android.util.Log;

/**
 * The app's log.
 */
public class MyLog {
    private static final String TAG = "coupon";

    public static void i(String message) {
        Log.i(TAG, message);
    }
}
