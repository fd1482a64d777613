package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.coupon.logic.data.LocalConsts;

/**
 * The request of a goods list; the loaders add the page, and the word and sort they are keyed by.
 */
public class GoodsTaskUrl {

    public static DownloadCheckTask getGoodsTask(Context context) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + "/goods/list";
        LoadUtils.addUniversalParam(context, task);
        return task;
    }
}
