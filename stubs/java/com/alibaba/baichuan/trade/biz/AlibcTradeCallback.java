// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.trade.biz;

import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;

/**
 * Result of a trade page.
 */
public interface AlibcTradeCallback {

    void onTradeSuccess(AlibcTradeResult result);

    void onFailure(int code, String msg);
}
