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

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * ImageView that downloads the image at a URL in the background.
 */
public class MyImageView extends ImageView {

    private static final String TAG = "MyImageView";
    private static final ExecutorService LOADER = Executors.newCachedThreadPool();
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
        if (TextUtils.equals(url, mPath) && getDrawable() != null) {
            return;
        }
        mPath = url;
        setImageDrawable(null);
        if (TextUtils.isEmpty(url)) {
            return;
        }
        LOADER.execute(() -> {
            final Bitmap bitmap = load(url);
            if (bitmap != null) {
                MAIN.post(() -> {
                    if (url.equals(mPath)) {
                        setImageBitmap(bitmap);
                    }
                });
            }
        });
    }

    private static Bitmap load(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            try (InputStream in = connection.getInputStream()) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                if (bitmap == null) {
                    Log.w(TAG, "not an image: " + url);
                }
                return bitmap;
            }
        } catch (Exception e) {
            Log.w(TAG, "load failed: " + url, e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
