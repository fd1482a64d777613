// Plain stand-in of the Alibaba Baichuan trade/login SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.alibaba.baichuan.trade.biz.login;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.ali.auth.third.core.model.Session;

/**
 * Sign-in service stand-in holding one Taobao account (at first tb2001, a user of the stand-in
 * server's data); showLogin signs it in.
 */
public class AlibcLogin {

    private static final AlibcLogin INSTANCE = new AlibcLogin();

    private String mOpenId = "tb2001";
    private String mNick = "小明";
    private String mAvatarUrl = "/img/avatar.png";
    private Session mSession;

    public static AlibcLogin getInstance() {
        return INSTANCE;
    }

    /** Stand-in only: the account the next showLogin signs in; an empty openId makes it fail. */
    public synchronized void setAccount(String openId, String nick, String avatarUrl) {
        mOpenId = openId;
        mNick = nick;
        mAvatarUrl = avatarUrl;
    }

    public synchronized boolean isLogin() {
        return mSession != null;
    }

    public synchronized Session getSession() {
        return mSession;
    }

    public void showLogin(final AlibcLoginCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            final Session session;
            synchronized (AlibcLogin.this) {
                session = TextUtils.isEmpty(mOpenId) ? null : new Session(mOpenId, mNick, mAvatarUrl);
                mSession = session;
            }
            if (callback == null) {
                return;
            }
            if (session == null) {
                callback.onFailure(-1, "login failed");
            } else {
                callback.onSuccess(0, session.openId, session.nick);
            }
        });
    }

    public void logout(AlibcLoginCallback callback) {
        synchronized (this) {
            mSession = null;
        }
        if (callback != null) {
            callback.onSuccess(0, null, null);
        }
    }
}
