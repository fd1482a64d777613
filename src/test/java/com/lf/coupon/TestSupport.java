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

    /** The running stand-in server; also hands App this test's application. */
    public static StandInServer server() {
        if (sServer == null) {
            sServer = StandInServer.start(0);
        }
        LocalConsts.HOST = sServer.getBaseUrl();
        App.mContext = RuntimeEnvironment.getApplication();
        return sServer;
    }

    /** What a pull on the layout does: it calls the layout's refresh listener. */
    public static void pullToRefresh(android.support.v4.widget.SwipeRefreshLayout layout) {
        layout.setRefreshing(true);
        ((android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener)
                org.robolectric.util.ReflectionHelpers.getField(layout, "mListener")).onRefresh();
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
