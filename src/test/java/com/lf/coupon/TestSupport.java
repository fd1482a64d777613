package com.lf.coupon;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lf.app.App;
import com.lf.coupon.logic.data.LocalConsts;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.server.StandInServer;

/**
 * Starts the stand-in server once for the test run, points the host setting at it, and waits for
 * the app's background requests.
 */
public final class TestSupport {
    private static StandInServer sServer;

    /** The app's singletons that keep a context or state; each test starts without them. */
    private static final Class<?>[] SINGLETONS = {
            com.my.m.user.UserManager.class, com.lf.coupon.logic.account.TokenManager.class,
            com.lf.coupon.logic.account.CouponAccountManager.class, com.lf.coupon.logic.account.AccessTokenLoader.class,
            com.lf.coupon.logic.money.IncomeLoader.class, com.lf.coupon.logic.goods.GoodsManager.class,
            com.lf.entry.EntryManager.class, com.lf.tools.datacollect.DataCollect.class,
            com.lf.coupon.logic.goods.AllGoodFenyeLoader.class, com.lf.coupon.logic.goods.GoodFenyeLoader.class,
            com.lf.coupon.logic.goods.GoodsSortFenyeLoader.class, com.lf.coupon.logic.rebate.RebateRecordFenYeLoader.class};

    /**
     * The running stand-in server. Also points the host setting at it, hands App this test's
     * application, forgets the singletons of earlier tests and puts the login stand-in back to its start
     * (its own account, signed out).
     */
    public static StandInServer server() {
        if (sServer == null) {
            sServer = StandInServer.start(0);
        }
        LocalConsts.HOST = sServer.getBaseUrl();
        App.mContext = RuntimeEnvironment.getApplication();
        for (Class<?> type : SINGLETONS) {
            for (java.lang.reflect.Field field : type.getDeclaredFields()) {
                if (field.getType() == type && java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                    org.robolectric.util.ReflectionHelpers.setStaticField(field, null);
                }
            }
        }
        Object login = com.alibaba.baichuan.trade.biz.login.AlibcLogin.getInstance();
        Object fresh = new com.alibaba.baichuan.trade.biz.login.AlibcLogin();
        for (java.lang.reflect.Field field : login.getClass().getDeclaredFields()) {
            if (!java.lang.reflect.Modifier.isStatic(field.getModifiers())) {
                org.robolectric.util.ReflectionHelpers.setField(login, field.getName(),
                        org.robolectric.util.ReflectionHelpers.getField(fresh, field.getName()));
            }
        }
        return sServer;
    }

    /** What a pull on the layout does: it calls the layout's refresh listener. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
    }

    /** Whether a wait dialog (a progress dialog) is showing. */
    public static boolean waitDialogShowing() {
        for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
            if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
                return true;
            }
        }
        return false;
    }

    /** An address on this machine where nothing listens. */
    public static String unreachableHost() {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            return "http://127.0.0.1:" + socket.getLocalPort();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
