// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.trade.biz.core.taoke;

/**
 * Affiliate (taoke) ids of a trade.
 */
public class AlibcTaokeParams {

    public String pid;
    public String unionId;
    public String subPid;

    public AlibcTaokeParams(String pid, String unionId, String subPid) {
        this.pid = pid;
        this.unionId = unionId;
        this.subPid = subPid;
    }
}
