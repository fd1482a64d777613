// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.android.trade.model;

import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;

/**
 * Display options of a trade page.
 */
public class AlibcShowParams {

    private OpenType mOpenType = OpenType.Auto;
    private boolean mProxyWebview;
    private String mClientType;
    private String mBackUrl;
    private AlibcFailModeType mFailMode;

    public AlibcShowParams() {
    }

    public AlibcShowParams(OpenType openType, boolean proxyWebview) {
        mOpenType = openType;
        mProxyWebview = proxyWebview;
    }

    public void setOpenType(OpenType openType) {
        mOpenType = openType;
    }

    public void setClientType(String clientType) {
        mClientType = clientType;
    }

    public void setBackUrl(String backUrl) {
        mBackUrl = backUrl;
    }

    public void setNativeOpenFailedMode(AlibcFailModeType failMode) {
        mFailMode = failMode;
    }
}
