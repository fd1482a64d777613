package com.lf.mm.control.tool;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * Reads the server's answer: status "ok" gives onSuccess with the whole answer, anything else
 * onErr with the message. Both are called on the download thread.
 */
public class ApiResponseInserter implements DownloadCenter.OnDownloadListener {

    @Override
    public void onDownloadDone(DownloadTask task, byte[] data) {
        JSONObject json;
        try {
            json = new JSONObject(new String(data, StandardCharsets.UTF_8));
        } catch (JSONException e) {
            onErr(-1, e.getMessage());
            return;
        }
        if ("ok".equals(json.optString("status"))) {
            onSuccess(json);
        } else {
            onErr(-1, json.optString("message", "error"));
        }
    }

    @Override
    public void onDownloadFail(DownloadTask task, int status, String message) {
        onErr(status, message);
    }

    public void onSuccess(JSONObject json) {
    }

    public void onErr(int status, String err) {
    }
}
