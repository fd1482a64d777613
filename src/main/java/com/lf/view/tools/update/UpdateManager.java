/*
 * Checks for a newer release through DownloadCenter and reacts on the main thread. checkUpdate
 * starts the given task and reads the answer as a JSON object in the download callback. It then
 * posts onVersion through a main-looper Handler, so the dialog and toasts are built on the main
 * thread whichever thread the callback arrives on. A parse error goes down the same failure path
 * as a failed download, so quiet mode silences both.
 */
package com.lf.view.tools.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.lf.controler.tools.SoftwareData;
import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadCheckTask;
import com.lf.controler.tools.download.DownloadTask;
import com.lf.controler.tools.download.RemoteDownloadHandle;
import com.lf.controler.tools.download.helper.LoadUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the server for the newest version. A higher version code than the app's shows a dialog with
 * its name and notes whose update button downloads the package. Otherwise, unless quiet, a toast
 * says the app is up to date (or that the check failed).
 */
public class UpdateManager {
    private final Activity mActivity;
    /**
     * Bound to the main looper; both callbacks post their UI work through it.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public UpdateManager(Activity activity) {
        mActivity = activity;
    }

    public void checkUpdate(DownloadCheckTask task, final boolean quiet) {
        DownloadCenter.getInstance(mActivity).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                try {
                    // The cast fails with ClassCastException when the answer is not a JSON object,
                    // and the catch below handles that like a JSON error.
                    final JSONObject version = (JSONObject) LoadUtils.readData(data);
                    mHandler.post(() -> onVersion(version, quiet));
                } catch (JSONException | ClassCastException e) {
                    // Status -1 marks a parse failure, so a bad answer shows the same toast as a
                    // failed download, and only when not quiet.
                    onDownloadFail(task, -1, e.getMessage());
                }
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
                if (!quiet) {
                    mHandler.post(() -> Toast.makeText(mActivity, "检查更新失败", Toast.LENGTH_SHORT).show());
                }
            }
        });
    }

    private void onVersion(final JSONObject version, boolean quiet) {
        // The posted call can run after the activity started finishing; then neither dialog nor
        // toast is shown.
        if (mActivity.isFinishing()) {
            return;
        }
        // optInt reads a missing or non-numeric version_code as 0. Example: server 12 against
        // installed 11 shows the dialog; 11 against 11 falls to the toast branch.
        if (version.optInt("version_code") > SoftwareData.getVersionCode(mActivity)) {
            // The update button hands the answer's url (optString gives "" when absent) to
            // RemoteDownloadHandle.notifyDownload; cancel has no listener and only closes the
            // dialog.
            new AlertDialog.Builder(mActivity)
                    .setTitle("发现新版本 " + version.optString("version_name"))
                    .setMessage(version.optString("notes"))
                    .setPositiveButton("更新", (dialog, which) -> RemoteDownloadHandle.notifyDownload(mActivity, version.optString("url")))
                    .setNegativeButton("取消", null)
                    .show();
        } else if (!quiet) {
            Toast.makeText(mActivity, "已是最新版本", Toast.LENGTH_SHORT).show();
        }
    }
}
