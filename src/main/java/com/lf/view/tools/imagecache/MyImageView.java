/*
 * Shows an image downloaded from a URL. setImagePath clears the view, starts a download through
 * the download center, decodes the bytes in the download callback and posts the bitmap to the main
 * thread. mPath holds the latest requested URL, and the posted task compares it before setting the
 * bitmap.
 */
package com.lf.view.tools.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.ImageView;

import com.lf.controler.tools.download.DownloadCenter;
import com.lf.controler.tools.download.DownloadTask;

/**
 * ImageView that downloads the image at a URL in the background.
 */
public class MyImageView extends ImageView {

    private static final String TAG = "MyImageView";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private String mPath;

    public MyImageView(Context context) {
        super(context);
    }

    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Loads the image of url; a result that arrives after another path was set is dropped. */
    public void setImagePath(final String url) {
        // The same URL with an image already shown is skipped. The same URL while its image is
        // still loading starts a second download.
        if (TextUtils.equals(url, mPath) && getDrawable() != null) {
            return;
        }
        mPath = url;
        setImageDrawable(null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        DownloadTask task = new DownloadTask();
        task.mUrl = url;
        DownloadCenter.getInstance(getContext()).start(task, new DownloadCenter.OnDownloadListener() {
            @Override
            public void onDownloadDone(DownloadTask task, byte[] data) {
                // Decoding runs on the callback's thread, off the main thread. A null bitmap means
                // the bytes were not a decodable image.
                final Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                if (bitmap == null) {
                    Log.w(TAG, "not an image: " + url);
                    return;
                }
                MAIN.post(() -> {
                    if (url.equals(mPath)) {
                        setImageBitmap(bitmap);
                    }
                });
            }

            @Override
            public void onDownloadFail(DownloadTask task, int status, String message) {
                Log.w(TAG, "load failed: " + url + " " + message);
            }
        });
    }
}
