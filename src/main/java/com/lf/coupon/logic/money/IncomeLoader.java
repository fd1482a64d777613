/*
 * Keeps one shared loader for the current user's income. setUserId picks the user,
 * initDownloadTask builds the /income/get request from that user and the app key, and onParse
 * turns the answer into an IncomeSnapshot that getMemorySnapshot hands out. Changing the user
 * calls release.
 */
package com.lf.coupon.logic.money;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseLoader;
import com.lf.controler.tools.download.helper.LoadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Loads the income of the user set by setUserId; broadcasts getAction() when it arrives.
 */
public class IncomeLoader extends BaseLoader<IncomeSnapshot> {

    /**
     * The single instance, created lazily under the class lock in getInstance.
     */
    private static IncomeLoader mIncomeLoader;
    /**
     * A shared zero snapshot returned in place of null, so callers can read getMoney and
     * getFlMoney without a check.
     */
    private static final IncomeSnapshot EMPTY = new IncomeSnapshot(0, 0);
    private String mUserId = "";

    public static synchronized IncomeLoader getInstance(Context context) {
        if (mIncomeLoader == null) {
            mIncomeLoader = new IncomeLoader(context);
        }
        return mIncomeLoader;
    }

    private IncomeLoader(Context context) {
        super(context);
    }

    /** Another user forgets the income loaded for the last one. */
    public void setUserId(String userId) {
        // Null is folded into the value the field starts with, so passing null before any other id
        // releases nothing.
        userId = userId == null ? "" : userId;
        if (!userId.equals(mUserId)) {
            mUserId = userId;
            release();
        }
    }

    /** The last loaded income; zeros when none is loaded. */
    public IncomeSnapshot getMemorySnapshot() {
        IncomeSnapshot snapshot = get();
        return snapshot == null ? EMPTY : snapshot;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask loadTask = LoadUtils.newTask(mContext, "/income/get");
        // mUserId is read when the task is built, so setUserId must come before the load it is
        // meant for.
        loadTask.addParams("user_id", mUserId);
        loadTask.addParams("appKey", App.string("app_key"));
        return loadTask;
    }

    @Override
    protected IncomeSnapshot onParse(Object data) throws JSONException {
        // Anything but a JSON object, null included, fails the parse. Missing money or fl_money
        // fields become 0.
        if (!(data instanceof JSONObject)) {
            throw new JSONException("no income");
        }
        JSONObject income = (JSONObject) data;
        return new IncomeSnapshot(income.optDouble("money", 0), income.optDouble("fl_money", 0));
    }
}
