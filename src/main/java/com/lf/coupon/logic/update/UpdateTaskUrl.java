package com.lf.coupon.logic.update;

import android.content.Context;

import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.LoadUtils;

/**
 * The request that asks the server for the newest version of the app.
 */
public class UpdateTaskUrl {

    public static DownloadCheckTask getCheckUpdateTask(Context context) {
        DownloadCheckTask task = LoadUtils.newTask(context, "/update/check");
        task.addParams("version_code", String.valueOf(SoftwareData.getVersionCode(context)));
        return task;
    }
}
