/*
 * Checks the bottom tabs of MainActivity. Each click on a tab layout must show that tab's fragment
 * and hide the one before. The home button's activated state must follow the selection. A
 * recreated screen must not add duplicate fragments and must come back on the home tab. Each test
 * waits until no progress dialog shows, so the home tab's loading has ended before the screen is
 * destroyed.
 */
package com.lf.coupon.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.goods.ClassificationFragment;
import com.lf.coupon.activity.goods.HomeFragment;
import com.lf.coupon.activity.goods.MyAccountFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Returns the first fragment of the type that is visible, or null. A fragment that is added
     * but hidden is not visible, so it counts as not shown.
     */
    private static Fragment shown(MainActivity activity, Class<?> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment) && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    @Test
    public void eachTabShowsItsFragment() {
        TestSupport.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // Runs pending main-looper work, so the fragment transaction of setup or of the last click
        // has taken effect before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.findViewById(R.id.activity_main_btm_home).isActivated());
        assertTrue(shown(activity, HomeFragment.class) != null);

        activity.findViewById(R.id.activity_main_btm_classification_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, ClassificationFragment.class) != null);
        assertTrue(shown(activity, HomeFragment.class) == null);
        // Only the selected tab's button is activated, so home loses the state when another tab is
        // chosen.
        assertFalse(activity.findViewById(R.id.activity_main_btm_home).isActivated());

        activity.findViewById(R.id.activity_main_btm_more_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, MyAccountFragment.class) != null);
        assertTrue(shown(activity, ClassificationFragment.class) == null);

        activity.findViewById(R.id.activity_main_btm_home_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity, HomeFragment.class) != null);
        assertTrue(shown(activity, MyAccountFragment.class) == null);
        // Waits until no progress dialog shows, so the home tab's requests have ended before
        // destroy.
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
        controller.destroy();
    }

    @Test
    public void recreatedScreenKeepsOneFragmentPerTab() {
        TestSupport.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.activity_main_btm_classification_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Recreation restores the fragments saved by the fragment manager before onCreate runs
        // again.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        // Two tabs were visited, home and classification, so exactly two fragments must remain
        // after recreation, not a second copy of either.
        assertEquals(2, activity.getSupportFragmentManager().getFragments().size());
        assertTrue(shown(activity, HomeFragment.class) != null);
        // The recreated screen is back on the home tab, and the restored classification fragment
        // stays hidden.
        assertTrue(shown(activity, ClassificationFragment.class) == null);
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
        controller.destroy();
    }
}
