// Plain stand-in of the Umeng analytics/share SDK for running this app under Robolectric,
// written from the app's calls, not the SDK's code.
package com.umeng.socialize;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

/**
 * One share to a platform. The stand-in has no platform apps: it logs the share and reports, on
 * the main thread, success when there is text to share and an error when there is none.
 */
public class ShareAction {
    private final Activity mActivity;
    private String mPlatform;
    private String mText;
    private UMShareListener mListener;

    public ShareAction(Activity activity) {
        mActivity = activity;
    }

    public ShareAction setPlatform(String platform) {
        mPlatform = platform;
        return this;
    }

    public ShareAction withText(String text) {
        mText = text;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        mListener = listener;
        return this;
    }

    public void share() {
        new Handler(Looper.getMainLooper()).post(() -> {
            Log.d("ShareAction", mActivity + " shares to " + mPlatform + ": " + mText);
            if (TextUtils.isEmpty(mText)) {
                mListener.onError(mPlatform, new IllegalArgumentException("nothing to share"));
            } else {
                mListener.onResult(mPlatform);
            }
        });
    }
}
