/*
 * A WebView with only the two standard constructors and no behaviour of its own, so layouts can
 * name it as a view class.
 */
package com.lf.activity.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * WebView used by the in-app browser pages.
 */
public class ObscrollWebView extends WebView {

    public ObscrollWebView(Context context) {
        super(context);
    }

    public ObscrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
