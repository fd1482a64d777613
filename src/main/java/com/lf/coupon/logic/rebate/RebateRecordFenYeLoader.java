/*
 * Loads a user's rebate records page by page from /rebate/records through the paging base loader.
 * The page index goes out as start_page and the page size as size, and onParseBean builds a
 * RebateRecord from each JSON item. One instance is shared; release clears it so the next
 * getInstance builds a new one.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.controler.tools.download.helper.LoadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Paged rebate records of a user (user_id in the LoadParam), newest first.
 */
public class RebateRecordFenYeLoader extends FenYeMapLoader<RebateRecord> {
    private static RebateRecordFenYeLoader mRebateRecordFenYeLoader;

    private RebateRecordFenYeLoader(Context context) {
        super(context);
    }

    public static RebateRecordFenYeLoader getInstance(Context context) {
        if (mRebateRecordFenYeLoader == null) {
            mRebateRecordFenYeLoader = new RebateRecordFenYeLoader(context);
        }
        return mRebateRecordFenYeLoader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask task = LoadUtils.newTask(mContext, "/rebate/records");
        return task;
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public RebateRecord onParseBean(JSONObject jsonObject) {
        try {
            // An item missing order_num or status is logged, and null is returned for it rather
            // than an exception.
            return new RebateRecord(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void release() {
        // Clearing the static after super.release means a caller still holding this instance keeps
        // an object that getInstance no longer hands out.
        super.release();
        mRebateRecordFenYeLoader = null;
    }
}
