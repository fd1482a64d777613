// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.trade.biz.login;

/**
 * Result of a login or logout.
 */
public interface AlibcLoginCallback {

    void onSuccess(int loginResult, String openId, String nickName);

    void onFailure(int code, String msg);
}
