// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.android.trade;

/**
 * SDK lifecycle; nothing to release in the stand-in.
 */
public class AlibcTradeSDK {

    public static void destory() {
    }
}
