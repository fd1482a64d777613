package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;

import org.json.JSONException;

/**
 * Loads one result from the server. When it arrives (on the main thread) the loader keeps it and
 * broadcasts its action with "baseloader_status" (true on success) and, on failure, "message".
 */
public abstract class BaseLoader<T> {
    protected final Context mContext;
    protected final LoadParam mLoadParam;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private NetRefreshBean mRefreshTime;
    private T mResult;
    private boolean mLoading;

    public BaseLoader(Context context) {
        this(context, null);
    }

    public BaseLoader(Context context, LoadParam loadParam) {
        mContext = context.getApplicationContext();
        mLoadParam = loadParam;
    }

    public void setRefreshTime(NetRefreshBean refreshTime) {
        mRefreshTime = refreshTime;
    }

    protected abstract DownloadCheckTask initDownloadTask();

    /** Makes the result from the "data" of the server's answer. */
    protected abstract T onParse(Object data) throws JSONException;

    /** The broadcast action of this loader; a loader made for a LoadParam has its own. */
    public String getAction() {
        return getClass().getName() + (mLoadParam == null ? "" : "." + mLoadParam.hashCode());
    }

    public T get() {
        return mResult;
    }

    /** Starts a load unless one is under way. */
    public void loadResource() {
        if (mLoading) {
            return;
        }
        mLoading = true;
        DownloadCheckTask task = initDownloadTask();
        if (mLoadParam != null) {
            mLoadParam.applyTo(task);
        }
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                try {
                    final T result = onParse(LoadUtils.readData(data));
                    mHandler.post(() -> {
                        mResult = result;
                        finish(true, null);
                    });
                } catch (JSONException e) {
                    onDownloadFail(task, -1, e.getMessage());
                }
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, final String message) {
                mHandler.post(() -> finish(false, message));
            }
        });
    }

    private void finish(boolean success, String message) {
        mLoading = false;
        mContext.sendBroadcast(new Intent(getAction()).putExtra("baseloader_status", success)
                .putExtra("message", message));
    }

    /** Forgets the result. */
    public void release() {
        mResult = null;
    }
}
