// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.ali.auth.third.core.model;

/**
 * The signed-in Taobao account.
 */
public class Session {

    public String openId;
    public String nick;
    public String avatarUrl;

    public Session(String openId, String nick, String avatarUrl) {
        this.openId = openId;
        this.nick = nick;
        this.avatarUrl = avatarUrl;
    }
}
