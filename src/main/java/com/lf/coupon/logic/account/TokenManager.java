/*
 * Runs the Taobao account-linking flow for a user who is already logged in to the app: it checks
 * the Alibc session, authorizes through an OAuth web page, and exchanges the returned code for
 * tokens. getToken checks the app and Alibc login state, and compareTbId either starts
 * authorization (getCode), reports a bind conflict, or first unbinds the stored Taobao id. The web
 * page is expected to call back onGetCode or onGetCodeFail, and the token response arrives in
 * onGetToken. onGetToken saves the tokens in the "token_info" preferences and sends them to the
 * server through loadToken and loadRelationId. Every outcome is reported through the single shared
 * GetTokenListener.
 */
package com.lf.coupon.logic.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.alibaba.baichuan.trade.biz.login.AlibcLoginCallback;
import com.example.coupon_logic.R;
import com.lf.app.App;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.tools.datacollect.DataCollect;
import com.lf.view.tools.DialogClickListener;
import com.lf.view.tools.DialogManager;
import com.my.m.user.UnBindCallBackLoader;
import com.my.m.user.UserInfoCallbackLoader;
import com.my.m.user.UserManager;

import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Process-wide singleton that shares the first Context, the current listener, the requested
 * pdumtype and a reentrancy flag across all steps of the flow.
 */
public class TokenManager {
    public static final String BINDFAIL_ERROR_CODE_CANCEL = "66000";
    public static final String BINDFAIL_ERROR_CODE_HASBIND = "66001";
    public static final String BINDFAIL_ERROR_CODE_ERRID = "66002";
    public static final String BINDFAIL_ERROR_CODE_OTHER = "66003";

    /**
     * Default type used by getToken(Context); changing it affects every later call that does not
     * pass a type.
     */
    public static String pdumtype = "all";
    public static TokenManager mTokenManager;
    private Context mContext;
    private GetTokenListener mGetTokenListener;
    /**
     * Remembered by getToken so that onGetToken, which arrives later from the web flow, can pass
     * the same type to loadToken.
     */
    private String mType = "all";
    /**
     * Blocks a second onGetCode while a code exchange is still running on its worker thread.
     */
    private boolean isCodeLoading = false;
    /**
     * Shared tag that lets the dialog shown in showWXLoginFailDialog be dismissed again by
     * onCancel.
     */
    private String DIALOG_TAOBAO_UNBIND = "dialog_taobao_un_bind";

    /**
     * The Context passed on the first call is kept for good, and later callers' contexts are
     * ignored. Preferences, toasts and startActivity always use that first context.
     */
    public static TokenManager getInstance(Context context) {
        if (mTokenManager == null) {
            mTokenManager = new TokenManager(context);
        }
        return mTokenManager;
    }

    private TokenManager(Context context) {
        this.mContext = context;
    }

    /**
     * onSuccess and onFail come from onGetToken. onBindSuccess and onBindFail come from the server
     * bind steps or a detected conflict. onCancle comes from a failed Alibc login or
     * onGetCodeFail.
     */
    public interface GetTokenListener {
        void onSuccess();

        void onBindSuccess();

        void onFail();

        void onBindFail(String errorMsg, String errorCode);

        void onCancle();
    }


    public void getToken(Context context) {
        getToken(context, pdumtype);
    }

    /**
     * Three gates apply in order: the "tb_special_switch" string equal to "0" stops everything, no
     * app login stops silently, and only then is the Alibc session checked or a login prompted.
     */
    public void getToken(final Context context, String type) {
        mType = type;
        if (App.string("tb_special_switch").equals("0")) {
            return;
        }
        if (!UserManager.getInstance().isLogin()) return;
        if (AlibcLogin.getInstance().isLogin()) {
            compareTbId(context);
        } else {
            // On login success the flow continues exactly as if the session had already existed.
            AlibcLogin.getInstance().showLogin(new AlibcLoginCallback() {
                @Override
                public void onSuccess(int loginResult, String openId, String nickName) {
                    compareTbId(context);
                }

                @Override
                public void onFailure(int code, String msg) {
                    if (mGetTokenListener != null) mGetTokenListener.onCancle();
                    Toast.makeText(mContext, "授权失败", Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * Chooses the next step by comparing the stored Taobao id with the Alibc session openId. Only
     * an id that exists and equals openId goes straight to authorization, while a mismatch first
     * removes the old binding.
     */
    private void compareTbId(Context context) {
        String tbId = UserManager.getInstance().getUser().getTaobao_id();
        if (TextUtils.isEmpty(tbId) || AlibcLogin.getInstance().getSession() == null) {
            // With no stored id but a session openId, the server is asked about that openId before
            // authorizing. A failed lookup falls through to getCode.
            if (TextUtils.isEmpty(tbId) && AlibcLogin.getInstance().getSession() != null && !TextUtils.isEmpty(AlibcLogin.getInstance().getSession().openId)) {
                final UserInfoCallbackLoader userInfoCallbackLoader = new UserInfoCallbackLoader(context, new BaseCallBackLoader.LoaderListener() {
                    @Override
                    public void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader) {
                        try {
                            if (isSuccess) {
                                // A successful lookup counts as the openId being already taken.
                                // Any exception here, including a phone shorter than 7 characters,
                                // lands in the catch and falls back to getCode.
                                String phone = ((UserInfoCallbackLoader) baseCallBackLoader).getUserInfo(AlibcLogin.getInstance().getSession().openId).getPhone();
                                String dialogMsg = App.string("dialog_tb_unbind_4");
                                if (TextUtils.isEmpty(phone)) {
                                    dialogMsg = App.string("dialog_tb_unbind_5");
                                } else {
                                    // Masks the phone in the message by replacing "x". For
                                    // example, "12345678901" becomes "123****8901" (the first 3
                                    // chars, then ****, then everything from index 7).
                                    dialogMsg = dialogMsg.replace("x", phone.substring(0, 3) + "****" + phone.substring(7));
                                }
                                // The Alibc session is dropped so the next attempt must log in
                                // again. The logout result is ignored, and onBindFail is called
                                // without waiting for it.
                                AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                                    @Override
                                    public void onSuccess(int loginResult, String openId, String nickName) {
                                    }

                                    @Override
                                    public void onFailure(int code, String msg) {
                                    }
                                });
                                if (mGetTokenListener != null)
                                    mGetTokenListener.onBindFail(dialogMsg, BINDFAIL_ERROR_CODE_HASBIND);
                            } else {
                                getCode();
                            }
                        } catch (Exception e) {
                            getCode();
                        }
                    }

                });
                userInfoCallbackLoader.taobao(AlibcLogin.getInstance().getSession().openId);
            } else {
                getCode();
            }
        } else {
            String openId = AlibcLogin.getInstance().getSession().openId;
            if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(tbId) && openId.equals(tbId)) {
                getCode();
            } else {
                // The dialog needs an Activity because showWXLoginFailDialog casts the context.
                // Any other context unbinds without asking.
                if (context instanceof Activity) {
                    showWXLoginFailDialog(context);
                } else {
                    unBindTaobao(context);
                }
            }
        }
    }

    /**
     * Clears the stored tokens when too little lifetime is left. expires_in is an absolute epoch
     * second, so deletion happens when fewer than 27 + 2 = 29 days remain. For example, with 28
     * days left, 28 − 2 = 26 < 27 gives a delete, while with 30 days left, 28 is not below 27. A
     * missing expiry (-1) with a non-empty token always deletes.
     */
    public void refreshToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("token_info",
                Context.MODE_PRIVATE);
        String accessToken = sharedPreferences.getString("access_token", "");
        if (TextUtils.isEmpty(accessToken)) return;
        String refreshToken = sharedPreferences.getString("refresh_token", "");
        long expires_in = sharedPreferences.getLong("expires_in", -1);
        long max_time_diff = 27 * 24 * 60 * 60;
        if (expires_in - (System.currentTimeMillis() / 1000 + 60 * 60 * 24 * 2) < max_time_diff) {
            deleteToken();
        }
    }


    /**
     * 关键步骤(1)：getCode()，开始自定义的WebActivity实现
     */
    private void getCode() {
        // Opens the OAuth page in a WebView activity loaded by class name. Any exception, such as
        // a missing class or an encoding failure, is swallowed, and no listener is told.
        Log.i("ccc", "执行TokenManager.Java getCode()");
        try {
            DataCollect.getInstance(mContext).addEvent(mContext, App.string("zc_get_relation_code"));
            Class taobaocls = Class.forName("com.lf.coupon.activity.AliWebViewActivity");
            Intent intent = new Intent(mContext, taobaocls);
            String redirect_uri = URLEncoder.encode(App.string("redirect_uri"), "UTF-8");
            // The state value 1212 here is the same literal that onGetCode sends with the code.
            String url = "https://oauth.taobao.com/authorize?response_type=code&client_id="
                    + App.string("client_id") + "&redirect_uri=" + redirect_uri + "&state=1212&view=wap";
            intent.putExtra("url", url);
            intent.putExtra("title", "淘宝授权登录");
            mContext.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Entry point for the web page to report a failed or cancelled authorization, mapped to
     * onCancle.
     */
    public void onGetCodeFail() {
        Log.i("ccc", "授权失败！！！");
        if (mGetTokenListener != null) {
            mGetTokenListener.onCancle();
        }
    }


    /**
     *  关键步骤(3)：onGetCode(code)
     */
    public void onGetCode(final String code) {
        // Duplicate deliveries of the same code are dropped while an exchange is in flight, so
        // only one token request is sent.
        if (isCodeLoading) {
            Log.i("ccc", "代码加载中，跳过重复调用");
            return;
        }
        isCodeLoading = true;
        Log.i("ccc", "onGetCode进入");
        final String state = "1212";
        // The exchange runs off the calling thread because AccessTokenLoader.loadToken is called
        // directly here.
        Thread th = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Log.i("ccc", "onGetCode线程内");
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("code", code);
                    params.put("state", state);
                    params.put("grant_type", "authorization_code");

                    AccessTokenLoader.getInstance(mContext).loadToken(params);
                } finally {
                    // Cleared in finally, so a throwing loadToken still lets a later code through.
                    isCodeLoading = false;
                }
            }
        });
        th.start();

    }
    /**
     *  關鍵步驟(4)：loadToken()方法的啟動，再啟动SpecialIdCallBackLoader().loadWithParams(map)
     */
    public void loadToken(String type, final String token) {
        Log.i("ccc", "进入淘宝loadToken，type: "+type);
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        params.put("accesstoken", token);
        // "rid" is requested only when the caller asked for it and the user already has a special
        // id. Otherwise "all" is sent.
        params.put("pdumtype", type.equals("rid") && !TextUtils.isEmpty(UserManager.getInstance().getUser().getSpecial_id()) ? "rid" : "all");
        Log.i("ccc", "上传到服务器的参数map: pdumtype=" + params.get("pdumtype"));
        new SpecialIdCallBackLoader(mContext, new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader) {
                Log.i("ccc", "SpecialIdCallBackLoader 触发");
                if (isSuccess) {
                    Log.i("ccc", "SpecialIdCallBackLoader成功");
                    // A "rid" request for a user still lacking a relation id needs a second
                    // request (loadRelationId). That request, not this one, reports onBindSuccess
                    // or onBindFail.
                    if (type.equals("rid") && TextUtils.isEmpty(UserManager.getInstance().getUser().getRelation_id())) {
                        loadRelationId(token);
                    } else {
                        if (mGetTokenListener != null) {
                            Log.i("ccc", "绑定淘宝会员成功");
                            mGetTokenListener.onBindSuccess();
                        }
                    }
                    // Records the session openId and nick as the user's Taobao id only when none
                    // is stored yet. This step runs whether or not loadRelationId was started.
                    if (TextUtils.isEmpty(UserManager.getInstance().getUser().getTaobao_id()))//没淘宝id
                        UserManager.getInstance().bindTaoBao(AlibcLogin.getInstance().getSession().openId, AlibcLogin.getInstance().getSession().nick, true);
                } else {
                    Log.i("ccc", "SpecialIdCallBackLoader失败");
                    // On failure the Alibc session is cleared, and the listener and toast are
                    // posted to the main looper so UI work runs on the main thread.
                    AlibcLogin.getInstance().logout(new AlibcLoginCallback() {
                        @Override
                        public void onSuccess(int loginResult, String openId, String nickName) {
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                        }
                    });
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            if (mGetTokenListener != null)
                                mGetTokenListener.onBindFail(errorMsg + "", BINDFAIL_ERROR_CODE_OTHER);
                            Toast.makeText(mContext, errorMsg + "", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }

        }).loadWithParams(params);

    }

    /**
     * Second server request with pdumtype forced to "rid". It finishes the bind started in
     * loadToken's success branch.
     */
    private void loadRelationId(String token) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        params.put("accesstoken", token);
        params.put("pdumtype", "rid");
        Log.i("ccc", "参数pdumtype=" + params.get("pdumtype"));
        new SpecialIdCallBackLoader(mContext,new BaseCallBackLoader.LoaderListener() {

            @Override
            public void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader) {
                Log.i("ccc", "服务器返回结果");
                if (isSuccess) {
                    Log.i("ccc", "会员绑定成功");
                    if (mGetTokenListener != null) mGetTokenListener.onBindSuccess();
                } else {
                    Log.i("ccc", "会员绑定失败");
                    // Unlike in loadToken, onBindFail is called on whatever thread delivers this
                    // callback, and only the toast is posted to the main looper.
                    if (mGetTokenListener != null)
                        mGetTokenListener.onBindFail(errorMsg + "", BINDFAIL_ERROR_CODE_OTHER);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, errorMsg + "", Toast.LENGTH_LONG).show();
                        }
                    });
                }
            }
        }).loadWithParams(params);

    }

    /**
     *  關鍵步骤(5)：解析token并保存、上传
     */
    public void onGetToken(String json) {

        // Any missing key or wrong type throws. The catch then reports onFail, and nothing is
        // saved or uploaded.
        try {
            JSONObject jo = new JSONObject(json);
            final String access_token = jo.getString("access_token");
            String refresh_token = jo.getString("refresh_token");
            int expires_in = jo.getInt("expires_in");
            int re_expires_in = jo.getInt("re_expires_in");

            Log.i("ccc", "onGetToken  json parsed");
            saveToken(access_token, refresh_token, expires_in, re_expires_in);
            // The save comes first so that refreshToken sees the new values. onSuccess is called
            // after loadToken returns, separately from the bind result, which arrives through
            // onBindSuccess or onBindFail.
            loadToken(mType, access_token);
            if(mGetTokenListener != null) {
                mGetTokenListener.onSuccess();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (mGetTokenListener != null) mGetTokenListener.onFail();
        }
    }

    /**
     *  關鍵步驟(6)：保存token
     */
    private void saveToken(String access_token, String refresh_token, int expires_in, int re_expires_in) {
        // Shares the "token_info" file and keys with refreshToken and deleteToken.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("token_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", access_token);
        editor.putString("refresh_token", refresh_token);
        // expires_in and re_expires_in come in seconds, so they are kept as seconds since the epoch.
        long time = System.currentTimeMillis() / 1000;
        // Turns the relative lifetime into an absolute time. For example, 2592000 seconds received
        // at time T is stored as T+2592000.
        editor.putLong("expires_in", expires_in + time);
        editor.putLong("re_expires_in", re_expires_in + time);
        // commit writes synchronously, so the values are in place before loadToken starts.
        editor.commit();
    }


    /**
     * Resets every key to its "no token" value. The empty access_token makes refreshToken return
     * early, and -1 marks no expiry.
     */
    public void deleteToken() {
        SharedPreferences sharedPreferences = mContext.getSharedPreferences("token_info",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("access_token", "");
        editor.putString("refresh_token", "");
        editor.putLong("expires_in", -1);
        editor.putLong("re_expires_in", -1);
        editor.commit();
    }


    /**
     * A single listener slot; setting a new one replaces the previous one for all later callbacks.
     */
    public void setmGetTokenListener(GetTokenListener getTokenListener) {
        this.mGetTokenListener = getTokenListener;
    }

    /**
     * Asks the server to drop the current Taobao binding. Success restarts authorization through
     * getCode, and failure only shows the server's message.
     */
    private void unBindTaobao(Context context) {
        UnBindCallBackLoader loader = new UnBindCallBackLoader(context, new BaseCallBackLoader.LoaderListener() {
            @Override
            public void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader) {
                if (isSuccess) {
                    getCode();
                } else {
                    Toast.makeText(context, errorMsg, Toast.LENGTH_LONG).show();
                }
            }

        });
        loader.tb();
    }

    /**
     * Only called with an Activity context, which the instanceof check in compareTbId guarantees.
     * It asks the user before unbinding a Taobao id that differs from the session.
     */
    private void showWXLoginFailDialog(final Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(App.layout("dialog_fail"), null);
        //标题
        ((TextView) view.findViewById(R.id.dialog_title)).setText(App.string("dialog_tb_unbind_1"));
        //提示
        ((TextView) view.findViewById(R.id.dialog_des)).setText(App.string("dialog_tb_unbind_2"));
        // 按钮
        HashMap<Integer, String> buttons = new HashMap<Integer, String>();
        buttons.put(R.id.authorize_submit, App.string("dialog_tb_unbind_3"));
        buttons.put(R.id.authorize_cancle, App.string("common_cancel"));//取消
        //显示对话框
        DialogManager.getDialogManager().onShow((Activity) context, view, buttons, DIALOG_TAOBAO_UNBIND, false, new DialogClickListener() {
            @Override
            public void onDialogItemClick(View view, String tag) {
                // Confirm unbinds and then closes the dialog by its tag. Cancel only closes it,
                // and clicks on any other view are ignored.
                if (view.getId() == R.id.authorize_submit) {
                    unBindTaobao(context);
                    DialogManager.getDialogManager().onCancel((Activity) context, DIALOG_TAOBAO_UNBIND);
                } else if (view.getId() == R.id.authorize_cancle) {
                    DialogManager.getDialogManager().onCancel((Activity) context, DIALOG_TAOBAO_UNBIND);
                }
            }
        });
    }

}
