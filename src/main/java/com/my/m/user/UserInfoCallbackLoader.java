/*
 * Looks up the user bound to a Taobao id. taobao sends the id to /user/info with the app key added
 * in initDownloadTask. parse reads the answered user object and stores it in a map. getUserInfo
 * reads that map afterwards, so the result is only there once parse has succeeded. Every read and
 * write of the map holds this loader's lock.
 */
package com.my.m.user;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server which user a Taobao account is bound to; a failed answer means none is.
 */
public class UserInfoCallbackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;
    /**
     * Keyed by the taobao_id inside the answer, not by the id that was asked for. If the two
     * differ, getUserInfo(openId) returns null.
     */
    private final Map<String, User> mUsers = new HashMap<String, User>();

    public UserInfoCallbackLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        this.mLoaderListener = loaderListener;
    }

    public void taobao(String openId) {
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("taobao_id", openId);
        loadWithParams(params);
    }

    /** The user the answer named for this Taobao account, or null. */
    public synchronized User getUserInfo(String openId) {
        return mUsers.get(openId);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask loadTask = LoadUtils.newTask(mContext, "/user/info");
        loadTask.addParams("appKey", App.string("app_key"));
        return loadTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return mLoaderListener;
    }

    @Override
    public String parse(String result, Object... objs) {
        try {
            User user = User.fromJson((JSONObject) LoadUtils.readData(result));
            synchronized (this) {
                // A second answer for the same taobao_id replaces the first. A user without
                // taobao_id is stored under "".
                mUsers.put(user.getTaobao_id(), user);
            }
            return "OK";
        } catch (JSONException | ClassCastException e) {
            return e.getMessage();
        }
    }
}
