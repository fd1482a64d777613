/*
 * Stores a NetEnumRefreshTime given at construction and a context set later; this class itself
 * reads neither of them.
 */
package com.lf.controler.tools.download.helper;

import android.content.Context;

/**
 * The refresh rule of a loader.
 */
public class NetRefreshBean {
    private final NetEnumRefreshTime mRefreshTime;
    private Context mContext;

    public NetRefreshBean(NetEnumRefreshTime refreshTime) {
        mRefreshTime = refreshTime;
    }

    public void setContext(Context context) {
        mContext = context;
    }
}
