/*
 * Checks rules that sit below the screens. It covers how AllGoodFenyeLoader turns a goods JSON
 * object into a GoodsBean or rejects it, and how a DownloadCheckTask run through DownloadCenter
 * sends its parameters and reports HTTP failures. It also covers how GoodsManager orders search
 * history, that GoodsIntent survives a Parcel, and how SoftwareData counts days of use. Only the
 * request test talks to the server. It waits on a CountDownLatch, because DownloadCenter answers
 * through a listener.
 */
package com.lf.coupon.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Parcel;

import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.coupon.TestSupport;
import com.lf.coupon.logic.goods.AllGoodFenyeLoader;
import com.lf.coupon.logic.goods.GoodsBean;
import com.lf.coupon.logic.goods.GoodsIntent;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.coupon.logic.goods.HistoryBean;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class LoadingRulesTest {
    private StandInServer mServer;
    private Context mContext;

    @Before
    public void setUp() {
        // The server is started for every test, though only the request test sends to it.
        mServer = TestSupport.server();
        mContext = RuntimeEnvironment.getApplication();
    }

    /**
     * A goods record the loader accepts whole. Each call returns a new object, so a test can
     * change one field without touching another test's copy.
     */
    private static JSONObject goods() throws Exception {
        return new JSONObject("{\"coupons_money\":79.5,\"commission\":1,\"coupons_denomination\":\"满100元减20元\",\"goods_price\":99.5,"
                + "\"coupons_id\":\"c\",\"coupons_link\":\"l\",\"coupons_num\":5,\"coupons_residual\":4,\"end_time\":\"e\",\"goods_id\":\"g\","
                + "\"goods_image\":\"i\",\"goods_info_url\":\"u\",\"goods_insales\":321,\"goods_link\":\"k\",\"goods_name\":\"n\",\"goods_type\":\"1\","
                + "\"id\":\"7\",\"income_ratio\":0.1,\"promote_links\":\"p\",\"shop_id\":\"s\",\"shop_name\":\"sn\",\"shop_type\":\"天猫\","
                + "\"shop_wang\":\"w\",\"start_time\":\"st\",\"cut_money\":20}");
    }

    /**
     * The JSON keys map onto the bean's differently named fields: goods_insales becomes sales and
     * promote_links becomes the promote link. A negative coupons_money or a missing cut_money
     * makes onParseBean return null rather than a partly filled bean.
     */
    @Test
    public void goodsAreReadWholeOrLeftOut() throws Exception {
        AllGoodFenyeLoader loader = new AllGoodFenyeLoader(mContext);
        GoodsBean bean = loader.onParseBean(goods());
        assertEquals(321, bean.getGoods_sales());
        assertEquals(79.5, bean.getCoupons_money(), 0);
        assertEquals("p", bean.getPromote_link());
        assertNull(loader.onParseBean(goods().put("coupons_money", -1)));
        JSONObject missing = goods();
        missing.remove("cut_money");
        assertNull(loader.onParseBean(missing));
    }

    @Test
    public void requestsEncodeTheirParametersAndAnswersTellErrors() throws Exception {
        // The same task object is used for both requests below; only its URL changes.
        DownloadCheckTask task = new DownloadCheckTask();
        task.mUrl = mServer.getBaseUrl() + "/rebate/apply";
        task.isPost = true;
        task.addParams("user_id", "1001");
        // queryString is sent as written, so the value is URL-encoded here. The server reading
        // back "a b&c" shows that the space and the '&' arrived inside one parameter instead of
        // splitting it.
        task.queryString = "&order_num=" + java.net.URLEncoder.encode("a b&c", "UTF-8");
        // A one-element array lets the anonymous listener hand its answer back, because captured
        // locals must be effectively final.
        String[] answer = new String[1];
        CountDownLatch done = new CountDownLatch(1);
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            public void onDownloadDone(DownloadTask task, byte[] data) {
                answer[0] = new String(data, StandardCharsets.UTF_8);
                done.countDown();
            }

            public void onDownloadFail(DownloadTask task, int status, String message) {
                answer[0] = "fail " + status;
                done.countDown();
            }
        });
        // The 10-second await returns false on timeout, which fails the test rather than hanging
        // it.
        assertTrue(done.await(10, TimeUnit.SECONDS));
        JSONObject record = new JSONObject(answer[0]).getJSONObject("data");
        assertEquals("a b&c", record.getString("order_num"));
        assertEquals(2, record.getInt("status"));

        // For an unknown path the listener's fail method gets the HTTP status, so a 404 arrives as
        // "fail 404" and not as data.
        task.mUrl = mServer.getBaseUrl() + "/no/such/path";
        CountDownLatch missing = new CountDownLatch(1);
        DownloadCenter.getInstance(mContext).start(task, new DownloadCenter.OnDownloadListener() {
            public void onDownloadDone(DownloadTask task, byte[] data) {
            }

            public void onDownloadFail(DownloadTask task, int status, String message) {
                answer[0] = "fail " + status;
                missing.countDown();
            }
        });
        assertTrue(missing.await(10, TimeUnit.SECONDS));
        assertEquals("fail 404", answer[0]);
    }

    /**
     * Adding a word already in the history moves it to the front instead of adding it twice: 手机,
     * 零食, 手机 gives [手机, 零食]. getSearchHistory returns the same list each time, updated in place.
     * After release(), a new instance still has 零食 second.
     */
    @Test
    public void searchHistoryPutsARepeatedWordFirstOnce() {
        GoodsManager manager = GoodsManager.getInstance(mContext);
        ArrayList<HistoryBean> history = manager.getSearchHistory();
        manager.addHistory("手机");
        manager.addHistory("零食");
        manager.addHistory("手机");
        assertTrue(history == manager.getSearchHistory());
        assertEquals(2, history.size());
        assertEquals("手机", history.get(0).getHistoryName());
        manager.release();
        assertEquals("零食", GoodsManager.getInstance(mContext).getSearchHistory().get(1).getHistoryName());
    }

    /**
     * Every field gets a different value, so any mismatch between write order and read order shows
     * up in the joined string.
     */
    @Test
    public void goodsIntentKeepsEachValueThroughAParcel() {
        GoodsIntent intent = new GoodsIntent();
        intent.setWordValue("w");
        intent.setClassifyValue("c");
        intent.setSortType("s");
        intent.setTitleName("t");
        intent.setAbove("a");
        intent.setBelow("b");
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        // The write leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the start.
        parcel.setDataPosition(0);
        GoodsIntent copy = GoodsIntent.CREATOR.createFromParcel(parcel);
        assertEquals("w c s t a b", copy.getWordValue() + " " + copy.getClassifyValue() + " " + copy.getSortType() + " "
                + copy.getTitleName() + " " + copy.getAbove() + " " + copy.getBelow());
    }

    /**
     * Days are counted inclusively. With no earlier first_use the count is 1. A first_use two days
     * and one second ago gives 3, and the extra 1000 ms keeps the gap just over two whole days.
     */
    @Test
    public void userDaysCountFromTheFirstDayOfUse() {
        assertEquals(1, SoftwareData.getUserDays(mContext));
        mContext.getSharedPreferences("software_data", Context.MODE_PRIVATE).edit()
                .putLong("first_use", System.currentTimeMillis() - 2L * 24 * 60 * 60 * 1000 - 1000).commit();
        assertEquals(3, SoftwareData.getUserDays(mContext));
    }
}
