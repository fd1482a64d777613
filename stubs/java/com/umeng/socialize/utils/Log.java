// Plain stand-in of the Umeng analytics/share SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.umeng.socialize.utils;

/**
 * Debug log of the share SDK, written to android.util.Log.
 */
public class Log {

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }
}
