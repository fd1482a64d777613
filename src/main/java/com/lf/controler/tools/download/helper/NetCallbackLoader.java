/*
 * Sends the task from initDownloadTask with the caller's parameters added, turns the answer into a
 * verdict through parse, and reports it to getLoaderListener on the main thread. A verdict of "OK"
 * is success with a null message; any other verdict, or a failed download, is failure with that
 * text as the message.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * A BaseCallBackLoader that asks the server: each load sends the task of initDownloadTask with
 * the given parameters and hands parse's verdict to the listener.
 */
public abstract class NetCallbackLoader extends BaseCallBackLoader {
    protected final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NetRefreshBean mRefreshTime;

    public NetCallbackLoader(Context context) {
        // The context is kept as given, not turned into the application context as BaseLoader
        // does.
        mContext = context;
    }

    public void setRefreshTime(NetRefreshBean refreshTime) {
        mRefreshTime = refreshTime;
    }

    protected abstract DownloadCheckTask initDownloadTask();

    public void loadWithParams(final HashMap<String, String> params) {
        DownloadCheckTask task = initDownloadTask();
        for (Map.Entry<String, String> param : params.entrySet()) {
            task.addParams(param.getKey(), param.getValue());
        }
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                // Runs on the download thread, and parse gets the raw body as UTF-8 text.
                String verdict = parse(new String(data, StandardCharsets.UTF_8));
                report("OK".equals(verdict), verdict);
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
                report(false, message);
            }

            private void report(final boolean success, final String message) {
                // The listener is looked up when the post runs, and a null one drops the result.
                // The same params map the caller passed is handed back, so later changes to it
                // show there.
                mHandler.post(() -> {
                    if (getLoaderListener() != null) {
                        getLoaderListener().onloadOver(success, success ? null : message, params, NetCallbackLoader.this);
                    }
                });
            }
        });
    }
}
