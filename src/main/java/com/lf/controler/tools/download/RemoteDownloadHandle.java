package com.lf.controler.tools.download;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;

/**
 * Downloads a file that the app is given an address of (a new package, a link in a page) into the
 * app's files, and toasts when it is there.
 */
public class RemoteDownloadHandle {

    public static void notifyDownload(final Context context, String url) {
        String name = Uri.parse(url).getLastPathSegment();
        DownloadTask task = new DownloadTask();
        task.mUrl = url;
        task.mFilePath = new File(context.getFilesDir(), name == null ? "download" : name).getPath();
        final Handler handler = new Handler(Looper.getMainLooper());
        DownloadCenter.getInstance(context).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                handler.post(() -> Toast.makeText(context, "下载完成", Toast.LENGTH_SHORT).show());
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
                handler.post(() -> Toast.makeText(context, "下载失败", Toast.LENGTH_SHORT).show());
            }
        });
    }
}
