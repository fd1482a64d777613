/*
 * Tests SearchActivity against the test server: empty and repeated words, paging to the footer,
 * sort tabs, the failure notice, history kept across restarts and click counting on the server.
 * setUp builds a fresh activity, and tearDown destroys it and calls release on the GoodsManager
 * singleton. firstNames waits for an adapter instance different from the one passed in, so a test
 * captures the adapter before each search or sort and waits for the new results. Each list row
 * holds two goods, and name maps a goods position to its row and cell.
 */
package com.lf.coupon.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.coupon.logic.goods.GoodsSortFenyeLoader;
import com.lf.view.tools.FenYeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    /**
     * Gives access to the server's data, used to read the click counts.
     */
    private StandInServer mServer;
    private ActivityController<SearchActivity> mController;
    private SearchActivity mActivity;
    /**
     * The result list, looked up again on every start.
     */
    private ListView mList;

    @Before
    public void setUp() {
        mServer = TestSupport.server();
        start();
    }

    @After
    public void tearDown() {
        mController.destroy();
        // Release follows destroy so the next test does not reuse this activity's search state
        // through the shared manager.
        GoodsManager.getInstance(mActivity).release();
    }

    private void start() {
        mController = Robolectric.buildActivity(SearchActivity.class).setup();
        mActivity = mController.get();
        mList = mActivity.findViewById(R.id.activity_search_contentview);
    }

    private void search(String word) {
        ((EditText) mActivity.findViewById(R.id.activity_search_text)).setText(word);
        // Clicking the search button searches the word typed into the text field.
        mActivity.findViewById(R.id.activity_search_layout).performClick();
    }

    /** The goods names of the list's first row, once the list holds results of the current search. */
    private String firstNames(Object adapterBefore) {
        TestSupport.waitFor(() -> mList.getAdapter() != null && mList.getAdapter() != adapterBefore
                && ((FenYeAdapter<?>) mList.getAdapter()).getRealCount() > 0);
        // Joins the first two goods names with a comma, e.g. "A,B" for the two cells of row 0.
        return name(0) + "," + name(1);
    }

    private String name(int position) {
        // Position 3 maps to row 3/2 = 1, cell 3%2 = 1; position 0 maps to row 0, cell 0.
        ViewGroup row = (ViewGroup) mList.getAdapter().getView(position / 2, null, mList);
        return ((TextView) row.getChildAt(position % 2).findViewById(R.id.activity_classification_listitem_name)).getText().toString();
    }

    @Test
    public void searchShowsMatchingGoodsAndIgnoresEmptyOrSameWord() {
        search("");
        // An empty word starts no search, so no adapter is set.
        assertEquals(null, mList.getAdapter());
        search("手机");
        assertEquals("全面屏智能手机128G,硅胶防摔手机壳", firstNames(null));
        assertEquals(4, ((FenYeAdapter<?>) mList.getAdapter()).getRealCount());
        // The sort bar appears once results are shown.
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.activity_search_sort_layout).getVisibility());
        // Searching the same word again keeps this same adapter, so no new search ran.
        Object adapter = mList.getAdapter();
        search("手机");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.activity_search_sort_layout).getVisibility());
        assertTrue(adapter == mList.getAdapter());
        // A pull reloads the same search and still shows its four goods.
        TestSupport.pullToRefresh(mActivity.findViewById(R.id.activity_search_recycler_image_super_swiperefresh));
        TestSupport.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) mActivity.findViewById(R.id.activity_search_recycler_image_super_swiperefresh)).isRefreshing());
        assertEquals(4, ((FenYeAdapter<?>) mList.getAdapter()).getRealCount());
    }

    /** Shows the list's last row, as scrolling to the end does, until the word's results reach the bottom. */
    private View lastRowAtTheBottom(String word) {
        // Rendering the last row asks for the next page, as scrolling to the end would.
        mList.getAdapter().getView(mList.getAdapter().getCount() - 1, null, mList);
        // The loader tracks its bottom per search word, keyed by the word's UTF-8 URL encoding.
        String key = java.net.URLEncoder.encode(word, java.nio.charset.StandardCharsets.UTF_8);
        TestSupport.waitFor(() -> GoodsSortFenyeLoader.getInstance(mActivity).isReachBottom(key, ""));
        // Rendered again after the bottom is reached, the last row is the footer.
        return mList.getAdapter().getView(mList.getAdapter().getCount() - 1, null, mList);
    }

    @Test
    public void onePageSearchEndsInTheFooter() {
        search("连衣裙");
        firstNames(null);
        // This word matches three goods, fewer than a page, so one load reaches the bottom.
        assertEquals(3, ((FenYeAdapter<?>) mList.getAdapter()).getRealCount());
        assertNotNull(lastRowAtTheBottom("连衣裙").findViewById(R.id.layout_adapter_goods_footerview_noticelayout));
    }

    @Test
    public void wordSearchedAgainOnTheSameScreenShowsItsResults() {
        search("连衣裙");
        firstNames(null);
        // The word is paged to its end before the screen moves on to another word.
        lastRowAtTheBottom("连衣裙");
        search("保温杯");
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
        // Captured after the second search so firstNames waits for the adapter of the repeated
        // word.
        Object adapter = mList.getAdapter();
        search("连衣裙");
        // The repeated word shows its results again from the first goods.
        assertEquals("夏季碎花连衣裙女,法式复古连衣裙长款", firstNames(adapter));
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
    }

    @Test
    public void sortTabsReloadInTheirOrder() {
        search("手机");
        firstNames(null);
        // The adapter is captured before each tab click so firstNames waits for the reloaded list.
        Object adapter = mList.getAdapter();
        mActivity.findViewById(R.id.activity_search_sort_sale_layout).performClick();
        assertEquals("手机快充数据线2米,硅胶防摔手机壳", firstNames(adapter));
        adapter = mList.getAdapter();
        mActivity.findViewById(R.id.activity_search_sort_higncouponprice_layout).performClick();
        assertEquals("全面屏智能手机128G,桌面懒人手机支架", firstNames(adapter));
        adapter = mList.getAdapter();
        // The first price click sorts one way and shows the low icon; the second click reverses
        // the order and shows the high icon.
        mActivity.findViewById(R.id.activity_search_sort_price_layout).performClick();
        assertEquals("手机快充数据线2米,硅胶防摔手机壳", firstNames(adapter));
        assertEquals(R.drawable.activity_goods_price_low, shadowOf(((android.widget.ImageView) mActivity.findViewById(R.id.activity_search_sort_price_image)).getDrawable()).getCreatedFromResId());
        adapter = mList.getAdapter();
        mActivity.findViewById(R.id.activity_search_sort_price_layout).performClick();
        assertEquals("全面屏智能手机128G,桌面懒人手机支架", firstNames(adapter));
        assertEquals(R.drawable.activity_goods_price_high, shadowOf(((android.widget.ImageView) mActivity.findViewById(R.id.activity_search_sort_price_image)).getDrawable()).getCreatedFromResId());
        adapter = mList.getAdapter();
        // The total tab returns the order of the first search.
        mActivity.findViewById(R.id.activity_search_sort_total_layout).performClick();
        assertEquals("全面屏智能手机128G,硅胶防摔手机壳", firstNames(adapter));
    }

    @Test
    public void failedSearchShowsNoticeWhichSearchesAgain() {
        // Set before the search so it fails and shows the notice.
        LocalConsts.HOST = TestSupport.unreachableHost();
        EditText text = mActivity.findViewById(R.id.activity_search_text);
        text.setText("零食");
        // The keyboard's Go action starts a search as the button does.
        text.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        View notice = mActivity.findViewById(R.id.activity_search_notice);
        TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        LocalConsts.HOST = mServer.getBaseUrl();
        notice.performClick();
        // The notice hides at the click, and the retried search then shows its results.
        assertEquals(View.GONE, notice.getVisibility());
        assertEquals("网红零食大礼包,坚果零食每日混合装", firstNames(null));
    }

    @Test
    public void searchesAreKeptInHistoryAcrossRestarts() {
        search("连衣裙");
        firstNames(null);
        // Destroying, releasing the manager and starting again shows that the history survives a
        // new activity.
        mController.destroy();
        GoodsManager.getInstance(mActivity).release();
        start();
        View historyView = mActivity.findViewById(R.id.activity_search_history_layout);
        ListView history = mActivity.findViewById(R.id.activity_search_history);
        // The earlier search left one history entry.
        assertEquals(1, history.getAdapter().getCount());
        historyView.setVisibility(View.GONE);
        long now = SystemClock.uptimeMillis();
        // A touch-up on the text field shows the hidden history again.
        mActivity.findViewById(R.id.activity_search_text).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, historyView.getVisibility());

        // Clicking a history entry searches its word.
        history.performItemClick(null, 0, 0);
        assertEquals("夏季碎花连衣裙女,法式复古连衣裙长款", firstNames(null));
        // Clearing hides the history and empties the stored list.
        mActivity.findViewById(R.id.activity_search_clear_history).performClick();
        assertEquals(View.GONE, historyView.getVisibility());
        assertEquals(0, GoodsManager.getInstance(mActivity).getSearchHistory().size());
    }

    @Test
    public void resultOpensItsPageAndCountsTheClick() throws Exception {
        search("手机");
        firstNames(null);
        ((ViewGroup) mList.getAdapter().getView(0, null, mList)).getChildAt(0).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The first cell of the first row opens its own goods page.
        assertEquals(mServer.getBaseUrl() + "/pages/goods_8.html", intent.getStringExtra("url"));
        // The server counts clicks per goods id; the count is read under the server's lock and
        // polled until it reaches 1.
        TestSupport.waitFor(() -> {
            synchronized (mServer) {
                return mServer.data().optJSONObject("clicks").optInt("5600000008") == 1;
            }
        });
    }
}
