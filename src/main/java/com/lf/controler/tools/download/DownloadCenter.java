/*
 * Runs each DownloadTask as one HTTP request on a pool of daemon threads and reports to the
 * listener on that pool thread, not the main thread. start queues the work; download builds the
 * URL or form body, applies the cookie file, checks the status and streams the body to memory or
 * to the task's file. Non-200 answers fail with their status, and other I/O errors fail with -1.
 */
package com.lf.controler.tools.download;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs DownloadTasks over HTTP on background threads and hands each answer to its listener on
 * that background thread.
 */
public class DownloadCenter {

    public interface OnDownloadListener {
        /** The answer's bytes, or null when the task wrote them to its file. */
        void onDownloadDone(DownloadTask task, byte[] data);

        void onDownloadFail(DownloadTask task, int status, String message);
    }

    private static DownloadCenter mDownloadCenter;
    /**
     * At most three requests run at once; the rest wait in the pool's queue.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, runnable -> {
        Thread thread = new Thread(runnable, "DownloadCenter");
        thread.setDaemon(true);
        return thread;
    });

    public static synchronized DownloadCenter getInstance(Context context) {
        if (mDownloadCenter == null) {
            mDownloadCenter = new DownloadCenter();
        }
        return mDownloadCenter;
    }

    public void start(final DownloadTask task, final OnDownloadListener listener) {
        mExecutor.execute(() -> {
            byte[] data;
            try {
                data = download(task);
            } catch (HttpStatusException e) {
                // HttpStatusException is an IOException, so this catch must stay first, or HTTP
                // statuses would arrive as -1.
                listener.onDownloadFail(task, e.status, e.getMessage());
                return;
            } catch (IOException e) {
                listener.onDownloadFail(task, -1, String.valueOf(e.getMessage()));
                return;
            }
            listener.onDownloadDone(task, data);
        });
    }

    private static byte[] download(DownloadTask task) throws IOException {
        String params = task.getParams();
        String url = task.mUrl;
        if (!task.isPost && params.length() > 0) {
            url += (url.contains("?") ? "&" : "?") + params;
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setConnectTimeout(10000);
        connection.setReadTimeout(20000);
        File cookie = task.cookiePath == null ? null : new File(task.cookiePath);
        // Any positive cookieStatus sends the file's whole text as the Cookie header, if the file
        // exists.
        if (cookie != null && task.cookieStatus > 0 && cookie.exists()) {
            connection.setRequestProperty("Cookie", new String(Files.readAllBytes(cookie.toPath()), StandardCharsets.UTF_8));
        }
        try {
            if (task.isPost) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(params.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Only 200 succeeds; other codes, 204 included, throw before any body is read.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new HttpStatusException(status, "HTTP " + status);
            }
            String setCookie = connection.getHeaderField("Set-Cookie");
            // With cookieStatus 2 the Set-Cookie value overwrites the file, so the next request
            // sends it.
            if (cookie != null && task.cookieStatus == 2 && setCookie != null) {
                Files.write(cookie.toPath(), setCookie.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream();
                 OutputStream out = task.mFilePath != null ? new FileOutputStream(task.mFilePath) : new ByteArrayOutputStream()) {
                // Copies in 8 KB pieces to mFilePath, which is overwritten, or to memory; null is
                // returned in the file case.
                byte[] buffer = new byte[8192];
                for (int read; (read = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, read);
                }
                return out instanceof ByteArrayOutputStream ? ((ByteArrayOutputStream) out).toByteArray() : null;
            }
        } finally {
            connection.disconnect();
        }
    }

    private static class HttpStatusException extends IOException {
        final int status;

        HttpStatusException(int status, String message) {
            super(message);
            this.status = status;
        }
    }
}
