package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;

/**
 * The request of a goods list; the loaders add the page, and the word and sort they are keyed by.
 */
public class GoodsTaskUrl {

    public static DownloadCheckTask getGoodsTask(Context context) {
        return LoadUtils.newTask(context, "/goods/list");
    }
}
