/*
 * Forwards events to the analytics SDK through MobclickAgent.onEvent; the one-argument addEvent
 * uses the event name as its value. onceEvent remembers each event and value pair in a private
 * SharedPreferences file and reports a pair only while it is not yet marked.
 */
package com.lf.tools.datacollect;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.analytics.MobclickAgent;

/**
 * Counts the app's events through the analytics SDK. A once-event is counted only the first time.
 */
public class DataCollect {
    private static DataCollect mDataCollect;
    private final SharedPreferences mOnce;

    private DataCollect(Context context) {
        mOnce = context.getApplicationContext().getSharedPreferences("data_collect_once", Context.MODE_PRIVATE);
    }

    public static synchronized DataCollect getInstance(Context context) {
        if (mDataCollect == null) {
            mDataCollect = new DataCollect(context);
        }
        return mDataCollect;
    }

    public void addEvent(Context context, String event) {
        addEvent(context, event, event);
    }

    public void addEvent(Context context, String event, String value) {
        MobclickAgent.onEvent(context, event, value);
    }

    public void onceEvent(Context context, String event, String value) {
        // The key joins event and value with a slash, so the same event with another value is
        // counted again.
        String key = event + "/" + value;
        if (!mOnce.getBoolean(key, false)) {
            mOnce.edit().putBoolean(key, true).apply();
            addEvent(context, event, value);
        }
    }
}
