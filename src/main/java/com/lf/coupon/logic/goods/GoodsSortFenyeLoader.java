/*
 * A singleton paged loader whose GoodsBean lists are keyed by a LoadParam built from a search word
 * and a sort value. Each (word, sort) method builds that param and forwards to the base method of
 * the same name. Requests use GoodsTaskUrl's goods task, send the page index as "start_page" and
 * the page size as "size", and use the server's refresh timing. Each goods JSON object is parsed
 * by a private GoodFenyeLoader.
 */
package com.lf.coupon.logic.goods;

import android.content.Context;

import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.helper.FenYeMapLoader;
import com.lf.controler.tools.download.helper.LoadParam;
import com.lf.controler.tools.download.helper.NetEnumRefreshTime;
import com.lf.controler.tools.download.helper.NetRefreshBean;

import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Paged search results, one list per search word and sort order (sent as "word" and "sort").
 * Each goods is read as GoodFenyeLoader reads it.
 */
public class GoodsSortFenyeLoader extends FenYeMapLoader<GoodsBean> {
    private static GoodsSortFenyeLoader mGoodsSortFenyeLoader;
    private final GoodFenyeLoader mGoodsReader;

    /**
     * The constructor is public, so instances apart from the singleton can be made. Each has its
     * own lists.
     */
    public GoodsSortFenyeLoader(Context context) {
        super(context);
        // A separate GoodFenyeLoader, not the shared one, used here only to parse beans.
        mGoodsReader = new GoodFenyeLoader(context);
        setRefreshTime(new NetRefreshBean(NetEnumRefreshTime.Server));
    }

    public static GoodsSortFenyeLoader getInstance(Context context) {
        if (mGoodsSortFenyeLoader == null) {
            mGoodsSortFenyeLoader = new GoodsSortFenyeLoader(context);
        }
        return mGoodsSortFenyeLoader;
    }

    /**
     * Built fresh on every call, from word and sort only, as the key for that search's list.
     */
    private LoadParam searchParam(String word, String sort) {
        LoadParam loadParam = new LoadParam();
        loadParam.addParams("word", word);
        loadParam.addParams("sort", sort);
        return loadParam;
    }

    public void loadResource(String word, String sort) {
        loadResource(searchParam(word, sort));
    }

    public void refreshResource(String word, String sort) {
        refreshResource(searchParam(word, sort));
    }

    public ArrayList<GoodsBean> get(String word, String sort) {
        return get(searchParam(word, sort));
    }

    public boolean isReachBottom(String word, String sort) {
        return isReachBottom(searchParam(word, sort));
    }

    @Override
    protected DownloadCheckTask initDownloadTask() {
        return GoodsTaskUrl.getGoodsTask(mContext);
    }

    @Override
    protected String getPageIndexNameOnWeb() {
        return "start_page";
    }

    @Override
    protected String getPageCountNameOnWeb() {
        return "size";
    }

    @Override
    public GoodsBean onParseBean(JSONObject jsonObject) {
        return mGoodsReader.onParseBean(jsonObject);
    }

    @Override
    public void release() {
        super.release();
        // Clears the stored singleton after the base release, so the next getInstance builds a new
        // loader.
        mGoodsSortFenyeLoader = null;
    }
}
