package com.lf.controler.tools.download.helper;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Paged lists from the server, one list per LoadParam (or per class id, sent under
 * getClassIdKey()). Each load asks for the next page; a page that comes back with no items means
 * the bottom is reached, and a load asked for at the bottom sends nothing and answers at once with
 * success. The list that get returns stays the same object, filled as pages arrive (on the main
 * thread); then the loader broadcasts its action with "baseloader_status" and, on failure, "message".
 */
public abstract class FenYeMapLoader<T> {
    static final int PAGE_SIZE = 20;

    protected final Context mContext;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<LoadParam, Pages<T>> mPages = new HashMap<LoadParam, Pages<T>>();
    private NetRefreshBean mRefreshTime;

    private static class Pages<T> {
        final ArrayList<T> list = new ArrayList<T>();
        int loadedPages;
        boolean reachBottom;
        boolean loading;
        int generation;
    }

    public FenYeMapLoader(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setRefreshTime(NetRefreshBean refreshTime) {
        mRefreshTime = refreshTime;
    }

    protected abstract DownloadCheckTask initDownloadTask();

    protected abstract String getPageIndexNameOnWeb();

    protected abstract String getPageCountNameOnWeb();

    /** One item of a page, or null to leave it out. */
    public abstract T onParseBean(JSONObject jsonObject);

    /** The name under which a class id is sent. */
    protected String getClassIdKey() {
        return "id";
    }

    public String getAction() {
        return getClass().getName();
    }

    private Pages<T> pages(LoadParam loadParam) {
        Pages<T> pages = mPages.get(loadParam);
        if (pages == null) {
            pages = new Pages<T>();
            mPages.put(loadParam, pages);
        }
        return pages;
    }

    private LoadParam classParam(String classId) {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams(getClassIdKey(), classId);
        return loadParam;
    }

    public ArrayList<T> get(LoadParam loadParam) {
        return pages(loadParam).list;
    }

    public ArrayList<T> get(String classId) {
        return get(classParam(classId));
    }

    public boolean isReachBottom(LoadParam loadParam) {
        return pages(loadParam).reachBottom;
    }

    public boolean isReachBottom(String classId) {
        return isReachBottom(classParam(classId));
    }

    /** Loads the next page, unless one is under way; at the bottom it only broadcasts success. */
    public void loadResource(LoadParam loadParam) {
        Pages<T> pages = pages(loadParam);
        if (pages.reachBottom) {
            broadcast(true, null);
        } else if (!pages.loading) {
            load(loadParam, pages, pages.loadedPages + 1);
        }
    }

    public void loadResource(String classId) {
        loadResource(classParam(classId));
    }

    /** Loads the first page again; the list is replaced when it arrives. */
    public void refreshResource(LoadParam loadParam) {
        Pages<T> pages = pages(loadParam);
        pages.generation++;
        load(loadParam, pages, 1);
    }

    public void refreshResource(String classId) {
        refreshResource(classParam(classId));
    }

    private void load(LoadParam loadParam, final Pages<T> pages, final int page) {
        pages.loading = true;
        final int generation = pages.generation;
        DownloadCheckTask task = initDownloadTask();
        loadParam.applyTo(task);
        task.addParams(getPageIndexNameOnWeb(), String.valueOf(page));
        task.addParams(getPageCountNameOnWeb(), String.valueOf(PAGE_SIZE));
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                try {
                    JSONArray array = (JSONArray) LoadUtils.readData(data);
                    final ArrayList<T> items = new ArrayList<T>();
                    for (int i = 0; i < array.length(); i++) {
                        T item = onParseBean(array.getJSONObject(i));
                        if (item != null) {
                            items.add(item);
                        }
                    }
                    final boolean bottom = array.length() == 0;
                    mHandler.post(() -> {
                        if (generation != pages.generation) {
                            return;
                        }
                        if (page == 1) {
                            pages.list.clear();
                        }
                        pages.list.addAll(items);
                        pages.loadedPages = page;
                        pages.reachBottom = bottom;
                        finish(pages, true, null);
                    });
                } catch (JSONException | ClassCastException e) {
                    onDownloadFail(task, -1, e.getMessage());
                }
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, final String message) {
                mHandler.post(() -> {
                    if (generation == pages.generation) {
                        finish(pages, false, message);
                    }
                });
            }
        });
    }

    private void finish(Pages<T> pages, boolean success, String message) {
        pages.loading = false;
        broadcast(success, message);
    }

    private void broadcast(boolean success, String message) {
        mContext.sendBroadcast(new Intent(getAction()).putExtra("baseloader_status", success)
                .putExtra("message", message));
    }

    /** Forgets every list. */
    public void release() {
        mPages.clear();
    }
}
