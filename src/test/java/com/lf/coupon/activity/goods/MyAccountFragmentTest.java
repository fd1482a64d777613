/*
 * Checks the account tab of MainActivity: signed-out defaults, signing in through AlibcLogin, the
 * income figures that follow from the server, the logout dialog, page links and the income detail
 * screen. setUp makes sure the test server is running, builds MainActivity, clicks the bottom-bar
 * button for this tab and drains the looper, so each test starts on the tab. signIn clicks the
 * login row and polls until the balance text ends with 200.0, the point at which the account data
 * has arrived. text reads any TextView of the activity as a string, and assertSignedOut bundles
 * the checks for the signed-out state.
 */
package com.lf.coupon.activity.goods;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.alibaba.baichuan.trade.biz.login.AlibcLogin;
import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.AliWebViewActivity;
import com.lf.coupon.activity.IncomeDetailActivity;
import com.lf.coupon.activity.MainActivity;
import com.lf.coupon.logic.account.CouponAccountManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MyAccountFragmentTest {
    private ActivityController<MainActivity> mController;
    private MainActivity mActivity;

    @Before
    public void setUp() {
        // Called for its effect of making the server available before the activity starts loading.
        TestSupport.server();
        mController = Robolectric.buildActivity(MainActivity.class).setup();
        mActivity = mController.get();
        // Switching to this tab brings up the account fragment; idle() runs the posted work that
        // follows.
        mActivity.findViewById(R.id.activity_main_btm_more_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void tearDown() {
        mController.destroy();
    }

    private String text(int id) {
        return ((TextView) mActivity.findViewById(id)).getText().toString();
    }

    private void assertSignedOut() {
        // Signed out, the name label shows its placeholder string.
        assertEquals(mActivity.getString(R.string.fragment_myaccount_taobaoname), text(R.id.fragment_myaccount_taobaoname));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fragment_myaccount_login_image_defult).getVisibility());
        // The user avatar is INVISIBLE rather than GONE while the default image is shown.
        assertEquals(View.INVISIBLE, mActivity.findViewById(R.id.fragment_myaccount_login_image).getVisibility());
        // The amount labels carry a prefix, so only their ending is compared; e.g. a text ending
        // in " 0.0" passes.
        assertTrue(text(R.id.fragment_myaccount_rebate_value).endsWith(" 0.0"));
        assertTrue(text(R.id.fragment_myaccount_balance).endsWith(" 0.0"));
    }

    private void signIn() {
        mActivity.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        // The balance is filled only after sign-in and the income load, so waiting on it covers
        // both.
        TestSupport.waitFor(() -> text(R.id.fragment_myaccount_balance).endsWith("200.0"));
    }

    @Test
    public void signedOutShowsDefaultsAndAsksToLogIn() {
        assertSignedOut();
        // Each of the three entries asks the user to log in first.
        for (int id : new int[] {R.id.fragment_myaccount_mybenefit_layout, R.id.fragment_myaccount_rebate_layout, R.id.fragment_myaccount_balance_layout}) {
            // Cleared each round so a toast from the previous entry cannot satisfy the check.
            ShadowToast.reset();
            mActivity.findViewById(id).performClick();
            assertEquals(mActivity.getString(R.string.fragment_myaccount_loginfirst), ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void signInShowsUserAndIncomeAndLogoutDialogSignsOut() {
        signIn();
        assertEquals("小明", text(R.id.fragment_myaccount_taobaoname));
        assertEquals(View.VISIBLE, mActivity.findViewById(R.id.fragment_myaccount_login_image).getVisibility());
        assertTrue(text(R.id.fragment_myaccount_rebate_value).endsWith("35.5"));
        // The wait dialog is closed once the account data is shown.
        assertFalse(TestSupport.waitDialogShowing());

        // While signed in, clicking the login row opens the logout dialog instead of signing in.
        mActivity.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Cancel closes the dialog and leaves the user signed in.
        dialog.findViewById(R.id.dialog_account_logout_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(CouponAccountManager.getInstance(mActivity).isLogin());

        mActivity.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        // Quit signs out; idle() runs the posted update that resets the labels.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_account_logout_quit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertSignedOut();
        assertFalse(CouponAccountManager.getInstance(mActivity).isLogin());
    }

    @Test
    public void failedSignInStaysSignedOut() {
        // Primes AlibcLogin with an empty account; under it the click below must leave the user
        // signed out.
        AlibcLogin.getInstance().setAccount("", null, null);
        mActivity.findViewById(R.id.fragment_myaccount_login_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(CouponAccountManager.getInstance(mActivity).isLogin());
        assertFalse(TestSupport.waitDialogShowing());
        assertSignedOut();
    }

    @Test
    public void pagesOpenAndVersionLineShowsChannel() {
        // The version line joins the app version and the channel name.
        assertEquals("版本:9.6.2 huawei", text(R.id.fragment_more_version));
        mActivity.findViewById(R.id.fragment_myaccount_order_layout).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(AliWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(mActivity.getString(R.string.fragment_myaccount_order), intent.getStringExtra("title"));
        // The orders row opens a fixed external order page, not one built from the server address.
        assertEquals("http://h5.m.taobao.com/mlapp/olist.html", intent.getStringExtra("url"));
    }

    @Test
    public void benefitOpensIncomeDetail() {
        signIn();
        // getNextStartedActivity removes each intent it returns, so looping until null clears the
        // queue and the next check sees only the intent from the benefit click.
        while (shadowOf(mActivity).getNextStartedActivity() != null) {
            // the Taobao authorization page that sign-in opened
        }
        mActivity.findViewById(R.id.fragment_myaccount_mybenefit_layout).performClick();
        Intent intent = shadowOf(mActivity).getNextStartedActivity();
        assertEquals(IncomeDetailActivity.class.getName(), intent.getComponent().getClassName());
        // The detail screen loads its own figures, so the test waits until the balance shows up.
        IncomeDetailActivity detail = Robolectric.buildActivity(IncomeDetailActivity.class, intent).setup().get();
        TestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.activity_incomedetail_balance)).getText().toString().contains("200"));
        assertTrue(((TextView) detail.findViewById(R.id.activity_incomedetail_rebate)).getText().toString().contains("35.5"));
    }
}
