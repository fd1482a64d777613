// Plain stand-in of the Umeng analytics/share SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Event statistics kept in memory: EVENTS counts each "eventId:label".
 */
public class MobclickAgent {

    private static final String TAG = "MobclickAgent";
    public static final Map<String, Integer> EVENTS = new HashMap<>();

    public static void onEvent(Context context, String eventId, String label) {
        String key = eventId + ":" + label;
        synchronized (EVENTS) {
            EVENTS.merge(key, 1, Integer::sum);
        }
        Log.d(TAG, "event " + key);
    }

    public static void onResume(Context context) {
        Log.d(TAG, "resume " + context);
    }

    public static void onPause(Context context) {
        Log.d(TAG, "pause " + context);
    }
}
