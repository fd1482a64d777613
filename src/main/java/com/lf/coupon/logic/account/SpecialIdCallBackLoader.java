/*
 * Fetches the current user's special_id and relation_id from a path under LocalConsts.HOST and
 * stores any non-empty ones on the user from UserManager. The NetCallbackLoader base drives the
 * work: initDownloadTask builds the request, parse turns the response body into a result string,
 * and getLoaderListener supplies the listener that receives it.
 */
package com.lf.coupon.logic.account;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lf.app.App;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.BaseCallBackLoader;
import com.lf.controler.tools.download.helper.LoadUtils;
import com.lf.controler.tools.download.helper.NetCallbackLoader;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.UserManager;

import java.io.File;

import org.json.JSONObject;

public class SpecialIdCallBackLoader extends NetCallbackLoader{

    private Context mContext;
    private BaseCallBackLoader.LoaderListener mLoaderListener;

    public SpecialIdCallBackLoader(Context context, BaseCallBackLoader.LoaderListener loaderListener) {
        super(context);
        this.mContext = context;
        this.mLoaderListener = loaderListener;
        // The refresh bean gets the application context, so it holds no reference to a passed
        // Activity.
        NetRefreshBean bean=new NetRefreshBean(NetEnumRefreshTime.None);
        bean.setContext(context.getApplicationContext());
        setRefreshTime(bean);
    }

    @Override
    public DownloadCheckTask initDownloadTask() {
        final DownloadCheckTask loadTask=new DownloadCheckTask();
        loadTask.mIsSimple=true;
        // Sends appKey plus the universal parameters from LoadUtils, and keeps cookies in a
        // "cookie" file under the app's files directory.
        loadTask.mUrl= LocalConsts.HOST+"/taobao/pdum/get";

        loadTask.addParams("appKey",  App.string("app_key"));
        LoadUtils.addUniversalParam(mContext, loadTask);

        loadTask.cookiePath=App.mContext.getFilesDir()+ File.separator+"cookie";
        loadTask.cookieStatus = 2;
        return loadTask;
    }

    @Override
    public BaseCallBackLoader.LoaderListener getLoaderListener() {
        return  mLoaderListener;
    }

    @Override
    public String parse(String result, Object... objs) {
        try {
            Log.i("ccc", "解析的 JSON 数据: " + result);
            JSONObject jsonObject = new JSONObject(result);
            if ("ok".equals(jsonObject.getString("status"))){
                String data = jsonObject.getString("data");
                jsonObject = new JSONObject(data);
                String special_id = jsonObject.optString("special_id");
                // An empty or missing id keeps the value already stored on the user.
                if(!TextUtils.isEmpty(special_id)){
                    UserManager.getInstance(mContext).getUser().setSpecial_id(special_id);
                }
                String relation_id = jsonObject.optString("relation_id");
                if(!TextUtils.isEmpty(relation_id)){
                    UserManager.getInstance(mContext).getUser().setRelation_id(relation_id);
                }
                return "OK";
            } else {
                return jsonObject.getString("message");
            }
        } catch (Exception e){
            return e.getMessage();
        }
    }
}
