/*
 * Exposes methods to a WebView page's JavaScript. hideActionBar and setMenu do nothing here. share
 * maps the page's platform name through WebActivity2.mSharePlatform, starts a text share on that
 * platform from mActivity, and reports the outcome through onSuccess or onFail. Subclasses
 * override those hooks.
 */
package com.lf.view.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lf.coupon.activity.WebActivity2;
import com.lf.tools.share.SharePlatform;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;

/**
 * Object exposed to a page's JavaScript; subclasses act on the calls.
 */
public class JavaScriptObject {

    /**
     * JavaScript interface calls arrive on a WebView background thread, so subclasses post any UI
     * work through this main-looper handler.
     */
    protected Handler mHandler = new Handler(Looper.getMainLooper());
    protected Activity mActivity;
    protected WebView mWebView;

    public JavaScriptObject(Activity activity, WebView webView) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void hideActionBar(boolean hide) {
    }

    @JavascriptInterface
    public void setMenu(String menu) {
    }

    /**
     * Shares the text to the platform of that name (a key of WebActivity2.mSharePlatform); the
     * outcome comes back as onSuccess or onFail.
     */
    @JavascriptInterface
    public void share(String platform, String text) {
        final SharePlatform target = WebActivity2.mSharePlatform.get(platform);
        // An unknown platform name returns quietly, and neither outcome hook is called.
        if (target == null) {
            return;
        }
        // The share callback maps onResult to onSuccess and onError to onFail, passing the
        // resolved SharePlatform rather than the callback's own platform string.
        new ShareAction(mActivity).setPlatform(target.name()).withText(text).setCallback(new UMShareListener() {
            @Override
            public void onResult(String platform) {
                onSuccess(target);
            }

            @Override
            public void onError(String platform, Throwable throwable) {
                onFail(target);
            }
        }).share();
    }

    public void onSuccess(SharePlatform platform) {
    }

    public void onFail(SharePlatform platform) {
    }
}
