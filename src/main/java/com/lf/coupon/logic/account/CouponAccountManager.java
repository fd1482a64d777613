/*
 * Signs the user in, in two steps: Taobao login through AlibcLogin, then the server's
 * "/user/login" with the Taobao open id and nick. On server success the parsed User is saved in
 * UserManager, "login_success" is broadcast, and TokenManager is asked for a token. A failure at
 * either step broadcasts "login_fail". Signing out clears UserManager, asks Taobao to log out
 * without waiting, and broadcasts "logout_success". The singleton keeps the first context exactly
 * as given, until release clears it.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.content.Intent;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with Taobao and then on the server, and out again. Results are broadcast as
 * "login_success" / "login_fail" / "logout_success".
 */
public class CouponAccountManager {

    private static CouponAccountManager mCouponAccountManager;
    /** The context first given (usually an Activity); TokenManager starts its page with it. */
    private final Context mContext;

    public static synchronized CouponAccountManager getInstance(Context context) {
        if (mCouponAccountManager == null) {
            // The context is stored as passed, not as its application context. Broadcasts and
            // UserManager calls use it until release.
            mCouponAccountManager = new CouponAccountManager(context);
        }
        return mCouponAccountManager;
    }

    private CouponAccountManager(Context context) {
        mContext = context;
    }

    public boolean isLogin() {
        return UserManager.getInstance(mContext).isLogin();
    }

    public User getCouponUser() {
        return UserManager.getInstance(mContext).getUser();
    }

    public void loginTaoBao() {
        AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickName) {
                // The server login runs only after Taobao reports success.
                loginServer(openId, nickName);
            }

            @Override
            public void onFailure(int code, String msg) {
                mContext.sendBroadcast(new Intent("login_fail"));
            }
        });
    }

    private void loginServer(String openId, String nick) {
        // The one-element array lets the anonymous loader share the user between callbacks: parse
        // fills it and the listener reads it.
        final User[] user = new User[1];
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taobao_id", openId);
        // A null nick is sent as an empty string.
        params.put("nick", nick == null ? "" : nick);
        new NetCallbackLoader(mContext) {
            @Override
            protected DownloadCheckTask initDownloadTask() {
                DownloadCheckTask loadTask = LoadUtils.newTask(mContext, "/user/login");
                loadTask.addParams("appKey", App.string("app_key"));
                return loadTask;
            }

            @Override
            public BaseCallBackLoader.LoaderListener getLoaderListener() {
                return new BaseCallBackLoader.LoaderListener() {
                    @Override
                    public void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader) {
                        if (!isSuccess) {
                            mContext.sendBroadcast(new Intent("login_fail"));
                            return;
                        }
                        // The user is saved before "login_success" is broadcast, so receivers
                        // already see the signed-in user. The token request comes last.
                        UserManager.getInstance(mContext).setUser(user[0]);
                        mContext.sendBroadcast(new Intent("login_success"));
                        TokenManager.getInstance(mContext).getToken(mContext);
                    }
                };
            }

            @Override
            public String parse(String result, Object... objs) {
                try {
                    user[0] = User.fromJson((JSONObject) LoadUtils.readData(result));
                    // A reply whose user id is empty counts as failure. For example,
                    // {"user_id":""} gives length 0, so "no user" is returned and the listener
                    // broadcasts "login_fail".
                    return user[0].getUser_id().length() > 0 ? "OK" : "no user";
                } catch (JSONException | ClassCastException e) {
                    return e.getMessage();
                }
            }
        }.loadWithParams(params);
    }

    public void loginOut(Context context) {
        // The local user is cleared first. "logout_success" is sent at once, without waiting for
        // Taobao, whose callbacks do nothing.
        UserManager.getInstance(context).logout();
        AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
            @Override
            public void onSuccess(int loginResult, String openId, String nickName) {
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
        context.sendBroadcast(new Intent("logout_success"));
    }

    /** Forgets this manager (the saved user stays); the next getInstance keeps a new context. */
    public void release() {
        // Takes the same class lock as getInstance, so clearing cannot overlap with creation.
        synchronized (CouponAccountManager.class) {
            mCouponAccountManager = null;
        }
    }
}
