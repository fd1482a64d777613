package com.lf.coupon.logic;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.helper.LoadUtils;

/**
 * Tells the server of the user's clicks.
 */
public class Statistics {

    /** Counts a click on the coupon of that goods; the answer is not waited for. */
    public static void clickCoupons(Context context, String goodsId) {
        DownloadCheckTask task = LoadUtils.newTask(context, "/statistics/click");
        task.addParams("goods_id", goodsId);
        DownloadCenter.getInstance(context).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
            }
        });
    }
}
