/*
 * Wraps FenYeMapLoader around a single empty LoadParam, so get, isReachBottom, loadResource and
 * refreshResource all act on one list.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

import java.util.ArrayList;

/**
 * One paged list from the server (a FenYeMapLoader with a single list).
 */
public abstract class FenYeLoader<T> extends FenYeMapLoader<T> {
    /**
     * This LoadParam is empty and equals any other empty LoadParam, so calls that pass one share
     * this list.
     */
    private final LoadParam mLoadParam = new LoadParam();

    public FenYeLoader(Context context) {
        super(context);
    }

    public ArrayList<T> get() {
        return get(mLoadParam);
    }

    public boolean isReachBottom() {
        return isReachBottom(mLoadParam);
    }

    public void loadResource() {
        loadResource(mLoadParam);
    }

    public void refreshResource() {
        refreshResource(mLoadParam);
    }
}
