/*
 * Drives the home tab, which MainActivity shows without switching tabs, against the test server.
 * It covers the paged goods list, the footer once the loader reports the bottom, pull-to-refresh,
 * the failure notice and toast, the header grid and its cached entries, and opening a goods page
 * in AliWebViewActivity. start builds MainActivity and keeps the goods ListView. That list carries
 * header views, so its adapter is a HeaderViewListAdapter, and adapter() unwraps it to reach the
 * FenYeAdapter whose rows each hold two goods. The shorter-catalogue test edits the server's
 * shared JSON under the server's lock and puts the full list back in a finally block, because
 * other tests read the same data.
 */
package com.lf.coupon.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Paint;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.activity.MainActivity;
import com.lf.coupon.activity.WebActivity2;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.AllGoodFenyeLoader;
import com.lf.view.tools.FenYeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {
    /**
     * Kept so a test can reach the JSON the server answers from.
     */
    private standin.server.StandInServer mServer;
    private String mBaseUrl;
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;
    /**
     * The goods list found by start; null until start runs.
     */
    private ListView mList;

    @Before
    public void setUp() {
        mServer = TestSupport.server();
        mBaseUrl = mServer.getBaseUrl();
    }

    @After
    public void tearDown() {
        // setUp builds no activity, so there is nothing to destroy unless start ran; after the
        // header-grid test restarts, this destroys the second activity.
        if (mController != null) {
            mController.destroy();
        }
    }

    private void start() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        mList = mActivity.findViewById(R.id.activity_allgoods_contentview);
    }

    private FenYeAdapter<?> adapter() {
        // Unwraps the header wrapper to get the paging adapter, which knows both the goods count
        // and the footer.
        return (FenYeAdapter<?>) ((android.widget.HeaderViewListAdapter) mList.getAdapter()).getWrappedAdapter();
    }

    private void waitForGoods(int count) {
        // Waits for an exact goods count, so an intermediate count keeps polling; e.g.
        // waitForGoods(25) keeps waiting while only the first 20 goods are loaded.
        TestSupport.waitFor(() -> mList.getAdapter() != null && adapter().getRealCount() == count);
    }

    private View row(int row) {
        // Rendering a row with a null convertView is how the tests imitate scrolling; rendering
        // the last row is what asks for the next page.
        return adapter().getView(row, null, mList);
    }

    private static int platformIcon(View cell) {
        ImageView icon = cell.findViewById(R.id.activity_classification_listitem_name_platform);
        // Reports the resource id the icon's drawable was created from, so tests can compare
        // platform icons by resource.
        return shadowOf(icon.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void firstPageShowsGoodsTwoToARow() {
        start();
        // The first page holds 20 goods.
        waitForGoods(20);
        ViewGroup first = (ViewGroup) row(0);
        // Each list row holds two goods cells.
        assertEquals(2, first.getChildCount());
        View left = first.getChildAt(0);
        assertEquals("夏季碎花连衣裙女", ((TextView) left.findViewById(R.id.activity_classification_listitem_name)).getText().toString());
        assertEquals("30元券", ((TextView) left.findViewById(R.id.activity_goods_listitem_conpouprice)).getText().toString());
        assertEquals("99", ((TextView) left.findViewById(R.id.activity_goods_listitem_afterconpon)).getText().toString());
        TextView price = left.findViewById(R.id.cactivity_goods_listitem_oriprice);
        assertEquals("¥129", price.getText().toString());
        // The original price is drawn struck through.
        assertTrue((price.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("3200", ((TextView) left.findViewById(R.id.classification_item_content_coupon_num)).getText().toString());
        // The two cells of one row show different platform icons, picked from each goods' own
        // data.
        assertEquals(R.drawable.activity_classification_listitem_name_platform, platformIcon(left));
        assertEquals(R.drawable.activity_classification_listitem_name_platform_tb, platformIcon(first.getChildAt(1)));
        // The wait dialog is gone once the first page is shown.
        assertFalse(TestSupport.waitDialogShowing());
    }

    @Test
    public void endOfListLoadsNextPageThenShowsFooterAndPullReloads() {
        start();
        waitForGoods(20);
        // Rendering the last row loads the next page; the count going from 20 to 25 means five
        // more goods arrived.
        row(adapter().getCount() - 1);
        waitForGoods(25);
        row(adapter().getCount() - 1);
        // A second render at the end finds nothing more, and the loader flags the bottom.
        TestSupport.waitFor(() -> AllGoodFenyeLoader.getInstance(mActivity).isReachBottom());
        // After the bottom is reached, the last row is the footer view.
        View footer = row(adapter().getCount() - 1);
        assertNotNull(footer.findViewById(R.id.layout_adapter_goods_footerview_noticelayout));

        SwipeRefreshLayout swipe = mActivity.findViewById(R.id.demo_recycler_image_super_swiperefresh);
        // A pull reloads from the first page, so the count drops back to 20.
        TestSupport.pullToRefresh(swipe);
        waitForGoods(20);
        // The refresh indicator must also be cleared once that reload finishes.
        TestSupport.waitFor(() -> !swipe.isRefreshing());
    }

    @Test
    public void catalogueShorterThanAPageShowsItsGoodsThenTheFooter() throws Exception {
        // data() returns the JSON the server answers from; it is changed under the server's lock
        // because server threads read it.
        org.json.JSONObject data = mServer.data();
        org.json.JSONArray all;
        synchronized (mServer) {
            all = data.getJSONArray("goods");
            org.json.JSONArray twelve = new org.json.JSONArray();
            // Keeps only the first 12 goods, fewer than the 20 a first page shows.
            for (int i = 0; i < 12; i++) {
                twelve.put(all.get(i));
            }
            data.put("goods", twelve);
        }
        try {
            start();
            waitForGoods(12);
            // Rendering the last row asks for more, and the loader then reports the bottom.
            row(adapter().getCount() - 1);
            TestSupport.waitFor(() -> AllGoodFenyeLoader.getInstance(mActivity).isReachBottom());
            assertNotNull(row(adapter().getCount() - 1).findViewById(R.id.layout_adapter_goods_footerview_noticelayout));
        } finally {
            synchronized (mServer) {
                // Puts the full goods list back, even when an assertion above failed, so later
                // tests see the whole catalogue.
                data.put("goods", all);
            }
        }
    }

    @Test
    public void failedFirstLoadShowsNoticeWhichRetriesAndLaterFailureToasts() {
        // Set before start so the first goods load fails and the notice appears.
        LocalConsts.HOST = TestSupport.unreachableHost();
        start();
        View notice = mActivity.findViewById(R.id.fragment_home_notice);
        TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);

        LocalConsts.HOST = mBaseUrl;
        notice.performClick();
        // The notice is hidden at the click, before the reload has finished.
        assertEquals(View.GONE, notice.getVisibility());
        waitForGoods(20);

        // With goods already shown, a failed refresh shows the failure toast and leaves the notice
        // hidden.
        LocalConsts.HOST = TestSupport.unreachableHost();
        SwipeRefreshLayout swipe = mActivity.findViewById(R.id.demo_recycler_image_super_swiperefresh);
        TestSupport.pullToRefresh(swipe);
        TestSupport.waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void headerGridShowsLoadedThenCachedEntriesAndOpensThem() {
        start();
        GridView grid = mActivity.findViewById(R.id.fragment_home_header_grid);
        // The header grid fills with four entries from the server.
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(WebActivity2.class.getName(), intent.getComponent().getClassName());
        // Header entries open WebActivity2 with the page address under the showUri extra.
        assertEquals(mBaseUrl + "/pages/sign.html", intent.getStringExtra("showUri"));
        // The first activity is destroyed before a second one is built.
        mController.destroy();

        // With the host unreachable, the second activity still shows four entries, so they come
        // from what the first load stored.
        LocalConsts.HOST = TestSupport.unreachableHost();
        start();
        // Runs the posted work that fills the grid from that stored data.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView cached = mActivity.findViewById(R.id.fragment_home_header_grid);
        assertEquals(4, cached.getAdapter().getCount());
    }

    @Test
    public void goodsOpensItsPageInTheTradeWebView() {
        start();
        waitForGoods(20);
        ((ViewGroup) row(0)).getChildAt(1).performClick();
        // Clicking the second cell of the first row starts the trade web view with a title and the
        // goods page URL.
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("商品详情", intent.getStringExtra("title"));
        String url = intent.getStringExtra("url");
        assertEquals(mBaseUrl + "/pages/goods_2.html", url);

        // Building the page activity from the captured intent checks that it loads the URL it was
        // given.
        AliWebViewActivity page = Robolectric.buildActivity(AliWebViewActivity.class, intent).setup().get();
        // The WebView is the first child of the content container.
        WebView webView = (WebView) ((ViewGroup) page.findViewById(R.id.activity_taobaohtml_content)).getChildAt(0);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        android.widget.ProgressBar progress = page.findViewById(R.id.web_progressbar);
        // Progress is fed through the page's chrome client: 40 shows on the progress bar, and 100
        // hides the bar.
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 40);
        assertEquals(40, progress.getProgress());
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, 100);
        assertEquals(View.GONE, progress.getVisibility());
    }

    @Test
    public void searchBoxOpensSearch() {
        start();
        // The search box on this tab opens SearchActivity.
        mActivity.findViewById(R.id.fragment_home_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
