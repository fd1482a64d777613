package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.coupon.logic.data.LocalConsts;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Parameters that every request of the app carries, and the reading of the server's answers.
 */
public class LoadUtils {

    /** A request to that path of the host setting, with the universal parameters. */
    public static DownloadCheckTask newTask(Context context, String path) {
        DownloadCheckTask task = new DownloadCheckTask();
        task.mIsSimple = true;
        task.mUrl = LocalConsts.HOST + path;
        addUniversalParam(context, task);
        return task;
    }

    public static void addUniversalParam(Context context, DownloadCheckTask task) {
        task.addParams("packageName", context.getPackageName());
        task.addParams("version", SoftwareData.getVersionName(context));
        task.addParams("market", SoftwareData.getMetaData("market", context));
        task.addParams("imei", DeviceData.getImei(context));
    }

    /**
     * The "data" of an answer {"status":"ok","data":...}; any other status throws with the
     * answer's message.
     */
    public static Object readData(byte[] body) throws JSONException {
        return readData(new String(body, StandardCharsets.UTF_8));
    }

    public static Object readData(String body) throws JSONException {
        JSONObject answer = new JSONObject(body);
        if (!"ok".equals(answer.optString("status"))) {
            throw new JSONException(answer.optString("message", "error"));
        }
        return answer.opt("data");
    }
}
