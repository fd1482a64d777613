/*
 * Checks the classification tab of MainActivity under Robolectric, against the server whose base
 * URL TestSupport supplies. Every test starts with openTab, which builds MainActivity, clicks the
 * bottom-bar classification button, drains the main looper and returns the category GridView.
 * Categories load off the main thread, so tests poll with TestSupport.waitFor until the grid gets
 * an adapter before they read it. LocalConsts.HOST is static state that the failure test points at
 * an unreachable host and then back at mBaseUrl before it retries.
 */
package com.lf.coupon.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.activity.GoodsActivity;
import com.lf.coupon.activity.MainActivity;
import com.lf.coupon.logic.data.LocalConsts;
import com.lf.coupon.logic.goods.GoodsIntent;
import com.lf.coupon.logic.goods.GoodsManager;
import com.lf.view.tools.FenYeAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ClassificationFragmentTest {
    /**
     * Base URL of the test server, read in setUp so a test that redirects LocalConsts.HOST can
     * point it back here.
     */
    private String mBaseUrl;
    /**
     * Set only by openTab; tearDown reads this field and mActivity, which works because every test
     * calls openTab first.
     */
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        mBaseUrl = TestSupport.server().getBaseUrl();
    }

    @After
    public void tearDown() {
        // Lets any load still showing the wait dialog finish, so the activity is not destroyed
        // while that dialog is up.
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
        // categoriesArrivingAfterTheScreenClosedAreDropped destroys the controller itself, so a
        // second destroy is skipped here.
        if (!mActivity.isDestroyed()) {
            mController.destroy();
        }
    }

    private GridView openTab() {
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Switching to the tab is what brings up the classification fragment; idle() then runs the
        // posted fragment and layout work so the GridView can be looked up.
        mActivity.findViewById(R.id.activity_main_btm_classification_layout).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return mActivity.findViewById(R.id.activity_classification_contentview);
    }

    @Test
    public void tabShowsCategoriesWithCyclingColours() {
        GridView grid = openTab();
        // The adapter stays null until the first category load succeeds.
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        assertEquals(7, grid.getAdapter().getCount());
        // A null convertView makes the adapter inflate a fresh cell; cells 0 and 1 are compared
        // against two different colour resources, which shows the name colour changes from one
        // position to the next.
        View first = grid.getAdapter().getView(0, null, grid);
        TextView name = first.findViewById(R.id.activity_classification_listitem_name);
        assertEquals("女装", name.getText().toString());
        assertTrue(((TextView) first.findViewById(R.id.activity_classification_listitem_des)).getText().length() > 0);
        assertEquals(mActivity.getResources().getColor(R.color.activity_classification_listitem_clothing), name.getCurrentTextColor());
        TextView second = grid.getAdapter().getView(1, null, grid).findViewById(R.id.activity_classification_listitem_name);
        assertEquals(mActivity.getResources().getColor(R.color.activity_classification_listitem_shoe), second.getCurrentTextColor());
    }

    @Test
    public void failedLoadShowsNoticeWhichLoadsAgain() {
        // Set before openTab so the very first category request fails.
        LocalConsts.HOST = TestSupport.unreachableHost();
        GridView grid = openTab();
        View notice = mActivity.findViewById(R.id.fragment_classification_notice);
        TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        // Restored before the click, so the reload the notice starts reaches the server.
        LocalConsts.HOST = mBaseUrl;
        notice.performClick();
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // Once the reload has produced an adapter, the notice is hidden again.
        assertEquals(View.GONE, notice.getVisibility());
    }

    @Test
    public void categoriesArrivingAfterTheScreenClosedAreDropped() {
        GridView grid = openTab();
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // The fragment is found by the tag it was added under, which gives the test access to its
        // package-visible adapter and listener.
        ClassificationFragment tab = (ClassificationFragment) mActivity.getSupportFragmentManager().findFragmentByTag("classification");
        ClassificationAdapter kept = tab.mAdapter;
        // Takes MainActivity through pause, stop and destroy, as closing the screen would.
        mController.pause().stop().destroy();
        // Feeds a success with an empty list straight into the fragment's listener, as a network
        // reply arriving after the screen closed would.
        tab.mGoodsResultListener.loadClassification(GoodsManager.LOAD_SUCCESS, new ArrayList<>());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The same adapter instance means the late result was not applied.
        assertSame(kept, tab.mAdapter);
    }

    @Test
    public void categoryOpensItsGoods() {
        GridView grid = openTab();
        TestSupport.waitFor(() -> grid.getAdapter() != null);
        // With a null view, position 0 and id 0, this runs the grid's item click listener for the
        // first category.
        grid.performItemClick(null, 0, 0);
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(GoodsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("from_classification", intent.getStringExtra("fromwhere"));
        GoodsIntent goodsIntent = intent.getParcelableExtra("goodsIntent");
        // The word travels in encoded form, not as the displayed category name checked in the
        // title below.
        assertEquals("%E5%A5%B3%E8%A3%85", goodsIntent.getWordValue());

        // Building GoodsActivity from the captured intent carries the chosen category into the
        // next screen.
        ActivityController<GoodsActivity> goods = Robolectric.buildActivity(GoodsActivity.class, intent).setup();
        GoodsActivity activity = goods.get();
        assertEquals("女装", ((TextView) activity.findViewById(R.id.activity_goods_title)).getText().toString());
        ListView list = activity.findViewById(R.id.activity_goods_contentview);
        TestSupport.waitFor(() -> list.getAdapter() != null);
        FenYeAdapter<?> adapter = (FenYeAdapter<?>) list.getAdapter();
        // getRealCount counts goods, not list rows.
        assertEquals(4, adapter.getRealCount());
        ViewGroup row = (ViewGroup) adapter.getView(0, null, list);
        assertEquals("夏季碎花连衣裙女", ((TextView) row.getChildAt(0).findViewById(R.id.activity_classification_listitem_name)).getText().toString());
        // The second cell of the first row opens its goods page in AliWebViewActivity.
        row.getChildAt(1).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(mBaseUrl + "/pages/goods_2.html", page.getStringExtra("url"));

        // tearDown only destroys MainActivity, so this controller is destroyed here after the back
        // button finishes the activity.
        activity.findViewById(R.id.activity_goods_back).performClick();
        assertTrue(activity.isFinishing());
        goods.destroy();
    }

    @Test
    public void searchBoxOpensSearch() {
        openTab();
        // The search box on this tab opens SearchActivity.
        mActivity.findViewById(R.id.fragment_classification_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(mActivity).getNextStartedActivity().getComponent().getClassName());
    }
}
