/*
 * Posts a rebate application to /rebate/apply and parses the server's answer into a RebateRecord.
 * getInstance keeps one loader per LoadParam in a static map, so equal params share a loader.
 * release drops the loader from the map, and the next getInstance with those params makes a fresh
 * one.
 */
package com.lf.coupon.logic.rebate;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.LoadUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Sends one rebate application (user_id, order_num as POST params of the LoadParam). One loader
 * per LoadParam, each with its own broadcast action.
 */
public class ApplyRebateLoader extends BaseLoader<RebateRecord> {
    /**
     * Keyed by LoadParam, so lookups depend on LoadParam's equals and hashCode.
     */
    private static HashMap<LoadParam, ApplyRebateLoader> mLoaders = new HashMap<LoadParam, ApplyRebateLoader>();

    private ApplyRebateLoader(Context context, LoadParam loadParam) {
        super(context, loadParam);
    }

    public static ApplyRebateLoader getInstance(Context context, LoadParam loadParam) {
        ApplyRebateLoader loader = mLoaders.get(loadParam);
        if (loader == null) {
            loader = new ApplyRebateLoader(context, loadParam);
            mLoaders.put(loadParam, loader);
        }
        return loader;
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        // No params are added here; the base loader was given the LoadParam in the constructor.
        DownloadCheckTask task = LoadUtils.newTask(mContext, "/rebate/apply");
        return task;
    }

    @Override
    protected RebateRecord onParse(Object data) throws JSONException {
        // The cast expects the answer's data to be a JSON object. RebateRecord throws
        // JSONException when order_num or status is missing.
        return new RebateRecord((JSONObject) data);
    }

    @Override
    public void release() {
        super.release();
        mLoaders.remove(mLoadParam);
    }
}
