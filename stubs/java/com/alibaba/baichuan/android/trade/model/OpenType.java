// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.android.trade.model;

/**
 * How a trade page is opened.
 */
public enum OpenType {
    Auto, H5, Native
}
