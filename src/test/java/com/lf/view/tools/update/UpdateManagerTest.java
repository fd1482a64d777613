/*
 * Checks the update check MainActivity runs when it starts and the one behind the update item on
 * the more tab, both against the update entry in the server's data. With the server's entry as it
 * is, an AlertDialog offers the download, and its positive button saves app.apk in the app's files
 * directory. With version_code lowered to 962, nothing shows at start, and the manual check gives
 * only a toast.
 */
package com.lf.view.tools.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.lf.coupon.R;
import com.lf.coupon.TestSupport;
import com.lf.coupon.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import standin.server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    /** The update dialog, if one was shown. */
    private static AlertDialog updateDialog() {
        // Only a dialog whose class is exactly AlertDialog counts, so subclasses are skipped. The
        // first match is returned, or null if there is none.
        for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getClass() == AlertDialog.class) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /**
     * The dialog's title must name 9.6.3 and its message must not be empty. After the positive
     * button, the test waits for the 下载完成 toast, checks that app.apk has bytes, and waits for the
     * wait dialog to close before destroying the activity.
     */
    @Test
    public void newerVersionAtStartOffersTheDownload() {
        TestSupport.server();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> updateDialog() != null);
        AlertDialog dialog = updateDialog();
        assertTrue(shadowOf(dialog).getTitle().toString().contains("9.6.3"));
        assertTrue(shadowOf(dialog).getMessage().length() > 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File file = new File(controller.get().getFilesDir(), "app.apk");
        TestSupport.waitFor(() -> "下载完成".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(file.length() > 0);
        TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
        controller.destroy();
    }

    @Test
    public void sameVersionIsQuietAtStartAndToastedFromTheAccountTab() throws Exception {
        StandInServer server = TestSupport.server();
        // The change is made under the server's lock, as every change to its data is.
        synchronized (server) {
            server.data().getJSONObject("update").put("version_code", 962);
        }
        // The finally block puts 963 back even when an assertion fails, so any later test reading
        // the same server data finds it again.
        try {
            ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
            MainActivity main = controller.get();
            main.findViewById(R.id.activity_main_btm_more_layout).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            main.findViewById(R.id.fragment_more_update_layout).performClick();
            TestSupport.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
            TestSupport.waitFor(() -> !TestSupport.waitDialogShowing());
            assertNull(updateDialog());
            // One toast in all: the manual check's. The check at start showed nothing.
            assertEquals(1, ShadowToast.shownToastCount());
            controller.destroy();
        } finally {
            synchronized (server) {
                server.data().getJSONObject("update").put("version_code", 963);
            }
        }
    }
}
