/*
 * A singleton network loader that asks "/taobao/token" for an access token, sending the app key
 * plus the caller's params. It reports the result to TokenManager. parse runs on the reply and
 * keeps the response object as a JSON string in mTokenJson. The listener then passes that string
 * to onGetToken on success, or calls onGetCodeFail on failure.
 */
package com.lf.coupon.logic.account;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Trades the Taobao authorization code for an access token and hands the answer to TokenManager
 * on the main thread.
 */
public class AccessTokenLoader extends NetCallbackLoader {

    private static AccessTokenLoader mAccessTokenLoader;
    /**
     * Written in parse and read in the listener. volatile makes the written value visible to
     * whichever thread runs the listener.
     */
    private volatile String mTokenJson;

    public static synchronized AccessTokenLoader getInstance(Context context) {
        if (mAccessTokenLoader == null) {
            // Built on the application context, so the long-lived singleton holds no Activity.
            mAccessTokenLoader = new AccessTokenLoader(context.getApplicationContext());
        }
        return mAccessTokenLoader;
    }

    private AccessTokenLoader(Context context) {
        super(context);
    }

    /** params: code, state, grant_type. */
    public void loadToken(HashMap<String, String> params) {
        loadWithParams(params);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask loadTask = LoadUtils.newTask(mContext, "/taobao/token");
        // The app key is sent with every token request. The params passed to loadToken are added
        // by the loader.
        loadTask.addParams("appKey", App.string("app_key"));
        return loadTask;
    }

    private final BaseCallBackLoader.LoaderListener mLoaderListener = new BaseCallBackLoader.LoaderListener() {
        @Override
        public void onloadOver(boolean isSuccess, String errorMsg, HashMap<String, String> result, BaseCallBackLoader baseCallBackLoader) {
            if (isSuccess) {
                TokenManager.getInstance(mContext).onGetToken(mTokenJson);
            } else {
                TokenManager.getInstance(mContext).onGetCodeFail();
            }
        }
    };

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String result, Object... objs) {
        try {
            // The reply must read as a JSON object. Anything else ends in the ClassCastException
            // branch. "OK" is returned on success, and the exception message otherwise.
            mTokenJson = ((JSONObject) LoadUtils.readData(result)).toString();
            return "OK";
        } catch (JSONException | ClassCastException e) {
            return e.getMessage();
        }
    }
}
