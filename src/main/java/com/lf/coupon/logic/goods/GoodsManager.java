/*
 * Keeps the search history in memory and in the "goods_manager" SharedPreferences, as a JSON array
 * string under "search_history". It also fetches goods categories from "/goods/classification".
 * The history is read once, in the constructor, and every change rewrites the whole array.
 * Category replies are parsed in the download callback and delivered through a main-looper
 * Handler: LOAD_SUCCESS with the list, or LOAD_FAIL with null. A parse error takes the failure
 * path. getInstance takes no lock, and callers share the stored instance until release clears it.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.helper.LoadUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Goods categories from the server, and the search history, kept across restarts of the app.
 */
public class GoodsManager {
    /** The loadState of loadClassification when the categories arrived. */
    public static final int LOAD_SUCCESS = -3;
    /**
     * Passed with a null list, so a listener must check loadState before using the list.
     */
    public static final int LOAD_FAIL = -1;

    public interface GoodsResultListener {
        void loadGoodSuccess(HashMap<String, ArrayList<GoodsBean>> goodmap);

        void loadAllGoodsSuccess(ArrayList<GoodsBean> goodlist);

        void loadGoodFail();

        /** Called on the main thread. */
        void loadClassification(int loadState, ArrayList<ClassificationBean> classificationslist);
    }

    private static GoodsManager mGoodsManager;
    private final Context mContext;
    private final SharedPreferences mPreferences;
    private final ArrayList<HistoryBean> mSearchHistory = new ArrayList<HistoryBean>();
    /**
     * Bound to the main looper, so category results reach the listener on the main thread from any
     * download thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private GoodsManager(Context context) {
        // The application context is kept, so the singleton holds no Activity.
        mContext = context.getApplicationContext();
        mPreferences = mContext.getSharedPreferences("goods_manager", Context.MODE_PRIVATE);
        try {
            // With no saved key the default "[]" is parsed, giving an empty history.
            JSONArray history = new JSONArray(mPreferences.getString("search_history", "[]"));
            for (int i = 0; i < history.length(); i++) {
                HistoryBean bean = new HistoryBean();
                bean.setHistoryName(history.getJSONObject(i).getString("name"));
                bean.setHistoryTime(history.getJSONObject(i).getLong("time"));
                mSearchHistory.add(bean);
            }
        } catch (JSONException e) {
            // One bad entry empties the whole history, including entries read before it. For
            // example, if three entries are saved and the third lacks "time", the first two are
            // added and then cleared.
            mSearchHistory.clear();
        }
    }

    public static GoodsManager getInstance(Context context) {
        if (mGoodsManager == null) {
            mGoodsManager = new GoodsManager(context);
        }
        return mGoodsManager;
    }

    public void requestClassification(final GoodsResultListener listener) {
        DownloadCheckTask task = LoadUtils.newTask(mContext, "/goods/classification");
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                try {
                    // The reply must read as a JSON array. An object gives a ClassCastException,
                    // which is reported as a failure.
                    JSONArray array = (JSONArray) LoadUtils.readData(data);
                    final ArrayList<ClassificationBean> list = new ArrayList<ClassificationBean>();
                    for (int i = 0; i < array.length(); i++) {
                        list.add(new ClassificationBean(array.getJSONObject(i)));
                    }
                    mHandler.post(() -> listener.loadClassification(LOAD_SUCCESS, list));
                } catch (JSONException | ClassCastException e) {
                    // Parse errors reuse the failure callback with status -1, so the listener gets
                    // LOAD_FAIL.
                    onDownloadFail(task, -1, e.getMessage());
                }
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
                mHandler.post(() -> listener.loadClassification(LOAD_FAIL, null));
            }
        });
    }

    /** The history, newest first; always the same list. */
    public ArrayList<HistoryBean> getSearchHistory() {
        return mSearchHistory;
    }

    /** Puts the search first in the history, once. */
    public void addHistory(String search) {
        // The loop walks backwards, so remove(i) never shifts an entry not yet checked. Every
        // earlier copy of the same text goes. For example, ["a","b","a"] plus "a" becomes
        // ["a"(new),"b"].
        for (int i = mSearchHistory.size() - 1; i >= 0; i--) {
            // The match is exact and case-sensitive. "Shoes" and "shoes" are kept as two entries.
            if (mSearchHistory.get(i).getHistoryName().equals(search)) {
                mSearchHistory.remove(i);
            }
        }
        HistoryBean bean = new HistoryBean();
        bean.setHistoryName(search);
        bean.setHistoryTime(System.currentTimeMillis());
        // The newest entry goes to index 0. The history has no size cap.
        mSearchHistory.add(0, bean);
        saveHistory();
    }

    public void clearSearchHistory() {
        mSearchHistory.clear();
        saveHistory();
    }

    private void saveHistory() {
        JSONArray history = new JSONArray();
        try {
            for (HistoryBean bean : mSearchHistory) {
                history.put(new JSONObject().put("name", bean.getHistoryName()).put("time", bean.getHistoryTime()));
            }
        } catch (JSONException e) {
            // Rethrown unchecked, so the callers of saveHistory handle no checked exception.
            throw new IllegalStateException(e);
        }
        // apply updates the preferences in memory at once and writes the file in the background.
        mPreferences.edit().putString("search_history", history.toString()).apply();
    }

    public void release() {
        // Only the stored instance is dropped. The next getInstance reads the history back from
        // the preferences.
        mGoodsManager = null;
    }
}
