/*
 * Drives the rebate application, rebate record, help and feedback screens through their own views
 * under Robolectric, against the server from TestSupport.server(). Each test starts from
 * MainActivity with a user already set and the bottom tab at activity_main_btm_more_layout open.
 * The opened helper follows each intent a tap started into a newly built activity, so every screen
 * is reached the way a tap reaches it. Request results arrive asynchronously, so checks wait with
 * TestSupport.waitFor instead of asserting at once. Some tests point LocalConsts.HOST at an
 * unreachable host to make requests fail.
 */
package com.lf.coupon.activity.rebate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.FeedbackActivity;
import com.lf.coupon.activity.MainActivity;
import com.lf.coupon.activity.WebActivity2;
import com.lf.coupon.logic.data.LocalConsts;
import com.my.m.user.User;
import com.my.m.user.UserManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class RebateAndFeedbackTest {
    /**
     * The shared server: its base URL is where the help page must point, and its data holds the
     * posted feedback.
     */
    private StandInServer mServer;
    private ActivityController<MainActivity> mController;
    private MainActivity mMain;

    @Before
    public void setUp() throws Exception {
        // The user is set before MainActivity is built below, so the activity starts with that
        // user in place.
        mServer = TestSupport.server();
        UserManager.getInstance(org.robolectric.RuntimeEnvironment.getApplication())
                .setUser(User.fromJson(new JSONObject("{\"user_id\":\"1002\",\"name\":\"小红\",\"taobao_id\":\"tb2002\"}")));
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mMain = mController.get();
        // Idling the main looper runs the work the tab click queued, so the rebate and feedback
        // layouts the tests click can be found.
        mMain.findViewById(R.id.activity_main_btm_more_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        // Destroying the activity after each test means the next test builds its own MainActivity.
        mController.destroy();
    }

    /** Starts, as the user sees it, the screen that the tap made the activity start. */
    private static <T extends Activity> T opened(Activity from, Class<T> type) {
        // getNextStartedActivity takes the oldest recorded start and removes it, so each call uses
        // up one intent. The class check fails the test if the tap opened another screen. Building
        // from that same intent passes its extras on.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private ApplyRebateActivity applyScreen() {
        mMain.findViewById(R.id.fragment_myaccount_rebate_layout).performClick();
        return opened(mMain, ApplyRebateActivity.class);
    }

    private void apply(ApplyRebateActivity screen, String order) {
        ((EditText) screen.findViewById(R.id.activity_applyrebate_editorder)).setText(order);
        screen.findViewById(R.id.activity_applyrebate_submit).performClick();
    }

    /**
     * An accepted order, then "42" sent with the keyboard's GO action, then another accepted
     * order. The success and fail panels must swap on each answer. The record list then shows the
     * three submissions newest first in rows 0 to 2; four rows are expected in all, and row 3 is
     * not checked.
     */
    @Test
    public void eachSubmitSendsWhatIsTypedAndShowsOnlyItsPanel() {
        ApplyRebateActivity screen = applyScreen();
        apply(screen, "20261218002");
        View success = screen.findViewById(R.id.layout_activity_applyrebate_success);
        TestSupport.waitFor(() -> success.getVisibility() == View.VISIBLE);

        EditText order = screen.findViewById(R.id.activity_applyrebate_editorder);
        order.setText("42");
        // IME_ACTION_GO must submit just as the button does; the fail panel appearing is what
        // shows the editor action is wired up.
        order.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_GO);
        View fail = screen.findViewById(R.id.layout_activity_applyrebate_fail);
        TestSupport.waitFor(() -> fail.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, success.getVisibility());
        assertEquals("订单号不存在", ((TextView) screen.findViewById(R.id.layout_activity_applyrebate_fail_reason)).getText().toString());
        // Only the intent to FeedbackActivity is checked and taken off the queue, so the later
        // opened call sees the record screen's intent.
        screen.findViewById(R.id.layout_activity_applyrebate_fail_contact).performClick();
        assertEquals(FeedbackActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        apply(screen, "20261218001");
        TestSupport.waitFor(() -> success.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, fail.getVisibility());

        screen.findViewById(R.id.activity_applyrebate_orderimage).performClick();
        RebateRecordActivity records = opened(screen, RebateRecordActivity.class);
        ListView list = records.findViewById(R.id.activity_rebaterecord_contentview);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 4);
        // The rows carry today's date as yyyy-MM-dd, so the expected text is built from the
        // current date.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // An accepted order has an empty description, which leaves two spaces between the state
        // and the date.
        assertEquals("20261218001 返利成功  " + today, row(list, 0));
        assertEquals("42 返利失败 订单号不存在 " + today, row(list, 1));
        assertEquals("20261218002 返利成功  " + today, row(list, 2));
        // After the pull-to-refresh ends the count is still 4, so a reload replaces the rows
        // rather than adding to them.
        TestSupport.pullToRefresh(records.findViewById(R.id.activity_rebaterecord_swiperefresh));
        TestSupport.waitFor(() -> !((android.support.v4.widget.SwipeRefreshLayout) records.findViewById(R.id.activity_rebaterecord_swiperefresh)).isRefreshing());
        assertEquals(4, list.getAdapter().getCount());
    }

    /**
     * Builds a fresh row view (null convertView) and joins the four fields. A space goes in only
     * once text exists. For example "42", "返利失败", "订单号不存在" and a date give "42 返利失败 订单号不存在 " plus
     * the date, and an empty description gives a double space.
     */
    private static String row(ListView list, int position) {
        View row = list.getAdapter().getView(position, null, list);
        StringBuilder text = new StringBuilder();
        for (int id : new int[] {R.id.activity_rebaterecord_listitem_typenumber, R.id.activity_rebaterecord_listitem_state,
                R.id.activity_rebaterecord_listitem_statedescription, R.id.activity_rebaterecord_listitem_date}) {
            text.append(text.length() > 0 ? " " : "").append(((TextView) row.findViewById(id)).getText());
        }
        return text.toString();
    }

    /**
     * An empty order only shows the typeorderid prompt. With the host unreachable, the applyfail
     * toast appears and the success panel stays gone. The changed HOST remains in effect for the
     * rest of this test.
     */
    @Test
    public void emptyOrderOrFailedRequestOnlyToasts() {
        ApplyRebateActivity screen = applyScreen();
        apply(screen, "");
        assertEquals(screen.getString(R.string.activity_applyrebate_typeorderid), ShadowToast.getTextOfLatestToast());
        LocalConsts.HOST = TestSupport.unreachableHost();
        apply(screen, "20261218003");
        TestSupport.waitFor(() -> screen.getString(R.string.activity_applyrebate_applyfail).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, screen.findViewById(R.id.layout_activity_applyrebate_success).getVisibility());
    }

    /**
     * The record screen loads while the host is unreachable, so its notice shows. With HOST set
     * back, tapping the notice loads again. Once the wait dialog has closed, the notice must be
     * hidden.
     */
    @Test
    public void failedRecordsLoadShowsNoticeWhichLoadsAgain() {
        ApplyRebateActivity screen = applyScreen();
        LocalConsts.HOST = TestSupport.unreachableHost();
        screen.findViewById(R.id.activity_applyrebate_orderimage).performClick();
        RebateRecordActivity records = opened(screen, RebateRecordActivity.class);
        View notice = records.findViewById(R.id.activity_rebaterecord_notice);
        TestSupport.waitFor(() -> notice.getVisibility() == View.VISIBLE);
        LocalConsts.HOST = mServer.getBaseUrl();
        notice.performClick();
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
        assertEquals(View.GONE, notice.getVisibility());
    }

    /**
     * WebActivity2 is only created, which is enough for its WebView to have loaded the help URL. A
     * real HTTP request then checks that the server answers 200 at that URL.
     */
    @Test
    public void helpLinkOpensTheHelpPageOnTheHost() throws Exception {
        ApplyRebateActivity screen = applyScreen();
        screen.findViewById(R.id.activity_applyrebate_des_detail).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        WebActivity2 help = Robolectric.buildActivity(WebActivity2.class, intent).create().get();
        String url = mServer.getBaseUrl() + "/pages/applyrebate_help.html";
        assertEquals(url, shadowOf((android.webkit.WebView) help.findViewById(R.id.web_webview)).getLastLoadedUrl());
        assertEquals(200, ((java.net.HttpURLConnection) new java.net.URL(url).openConnection()).getResponseCode());
    }

    /**
     * An empty submit only shows the typecontent prompt. With content typed, the screen finishes
     * and shows the success toast. The last entry in the server's feedback array must hold the
     * typed text.
     */
    @Test
    public void feedbackIsPostedThenTheScreenCloses() throws Exception {
        mMain.findViewById(R.id.fragment_more_feedback_layout).performClick();
        FeedbackActivity feedback = opened(mMain, FeedbackActivity.class);
        feedback.findViewById(R.id.activity_feedback_submit).performClick();
        assertEquals(feedback.getString(R.string.activity_feedback_typecontent), ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.activity_feedback_content)).setText("希望多些数码优惠");
        feedback.findViewById(R.id.activity_feedback_submit).performClick();
        TestSupport.waitFor(feedback::isFinishing);
        assertEquals(feedback.getString(R.string.activity_feedback_success), ShadowToast.getTextOfLatestToast());
        // Server data is read under the server's own lock, the same lock these tests take whenever
        // they touch it.
        synchronized (mServer) {
            JSONArray kept = mServer.data().getJSONArray("feedback");
            assertEquals("希望多些数码优惠", kept.getJSONObject(kept.length() - 1).getString("content"));
        }
    }
}
