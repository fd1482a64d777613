package com.lf.view.tools;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.lf.tools.share.SharePlatform;

/**
 * Object exposed to a page's JavaScript; subclasses act on the calls.
 */
public class JavaScriptObject {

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

    public void onSuccess(SharePlatform platform) {
    }

    public void onFail(SharePlatform platform) {
    }
}
