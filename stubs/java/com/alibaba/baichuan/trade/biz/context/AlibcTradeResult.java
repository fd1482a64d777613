// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.trade.biz.context;

/**
 * Outcome of a successful trade.
 */
public class AlibcTradeResult {
}
