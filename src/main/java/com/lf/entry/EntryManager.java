/*
 * Keeps entry groups by id in a private SharedPreferences file, each stored as the JSON array text
 * the server sent. load requests /entry/list for an id through the download center. On success it
 * writes the array and sends a broadcast with getAction() and the id, both on the main thread. get
 * parses whatever is stored, and goTo opens a web entry in WebActivity2. Callers listen for the
 * broadcast and call get again to see new entries.
 */
package com.lf.entry;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.activity.WebActivity2;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Entry groups by id: get gives the entries kept from the last load (none before the first),
 * load asks the server for them, keeps them and broadcasts getAction() with the group's "id".
 */
public class EntryManager {
    private static EntryManager mEntryManager;
    private final Context mContext;
    private final SharedPreferences mCache;
    /**
     * A main-looper handler, so the cache write and the broadcast run on the main thread whatever
     * thread the download callback uses.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private EntryManager(Context context) {
        // The application context is kept, so the singleton does not hold on to an activity.
        mContext = context.getApplicationContext();
        mCache = mContext.getSharedPreferences("entry_cache", Context.MODE_PRIVATE);
    }

    public static EntryManager getInstance(Context context) {
        if (mEntryManager == null) {
            mEntryManager = new EntryManager(context);
        }
        return mEntryManager;
    }

    /**
     * The class name is the action, so every group shares one action and receivers tell groups
     * apart by the id extra.
     */
    public String getAction() {
        return getClass().getName();
    }

    public ArrayList<Entry> get(String id) {
        ArrayList<Entry> entries = new ArrayList<Entry>();
        try {
            // A group never loaded reads as an empty array, so get returns an empty list. Stored
            // text that fails to parse also gives an empty list rather than a partial one.
            JSONArray array = new JSONArray(mCache.getString(id, "[]"));
            for (int i = 0; i < array.length(); i++) {
                entries.add(new Entry(array.getJSONObject(i)));
            }
        } catch (JSONException e) {
            entries.clear();
        }
        return entries;
    }

    public void load(final String id) {
        DownloadCheckTask task = LoadUtils.newTask(mContext, "/entry/list");
        task.addParams("id", id);
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                try {
                    // The cast throws ClassCastException when the data is not an array. That case
                    // and bad JSON are both routed to onDownloadFail.
                    final JSONArray array = (JSONArray) LoadUtils.readData(data);
                    mHandler.post(() -> {
                        mCache.edit().putString(id, array.toString()).apply();
                        mContext.sendBroadcast(new Intent(getAction()).putExtra("id", id));
                    });
                } catch (JSONException | ClassCastException e) {
                    onDownloadFail(task, -1, e.getMessage());
                }
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
            }
        });
    }

    /** Opens what the entry points to: a web entry opens its address. */
    public void goTo(Context context, Entry entry) {
        if ("web".equals(entry.getType())) {
            Intent intent = new Intent(context, WebActivity2.class);
            intent.putExtra(WebActivity2.EXTRA_URI, entry.getValue());
            intent.putExtra(WebActivity2.EXTRA_TITLE, entry.getText());
            context.startActivity(intent);
        }
    }

    public void release() {
        mEntryManager = null;
    }
}
