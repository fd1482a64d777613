package com.lf.controler.tools.download.helper;

import android.content.Context;

import com.lf.controler.tools.DeviceData;
import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCheckTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Parameters that every request of the app carries, and the reading of the server's answers.
 */
public class LoadUtils {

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
        JSONObject answer = new JSONObject(new String(body, StandardCharsets.UTF_8));
        if (!"ok".equals(answer.optString("status"))) {
            throw new JSONException(answer.optString("message", "error"));
        }
        return answer.opt("data");
    }
}
