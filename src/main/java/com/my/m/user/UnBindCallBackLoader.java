/*
 * Unbinds the Taobao account of the signed-in user. tb reads the user id from UserManager and
 * starts the request. initDownloadTask aims it at /user/unbind with the app key. parse clears the
 * local binding only when the answer reads without error.
 */
package com.my.m.user;

import android.content.Context;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;

import java.util.HashMap;

import org.json.JSONException;

/**
 * Unbinds the signed-in user's Taobao account on the server and then forgets it locally.
 */
public class UnBindCallBackLoader extends NetCallbackLoader {

    private BaseCallBackLoader.LoaderListener mLoaderListener;

    public UnBindCallBackLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        this.mLoaderListener = loaderListener;
    }

    public void tb() {
        HashMap<String, String> params = new HashMap<String, String>();
        // With nobody signed in, getUser gives an empty User, so the request is sent with user_id
        // "".
        params.put("user_id", UserManager.getInstance(mContext).getUser().getUser_id());
        loadWithParams(params);
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        DownloadCheckTask loadTask = LoadUtils.newTask(mContext, "/user/unbind");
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
            // Called only for its exceptions; an unreadable answer skips the local unbind below.
            LoadUtils.readData(result);
            // Sets the taobao id to "" and saves, because the third argument is true.
            UserManager.getInstance(mContext).bindTaoBao("", null, true);
            return "OK";
        } catch (JSONException | ClassCastException e) {
            return e.getMessage();
        }
    }
}
