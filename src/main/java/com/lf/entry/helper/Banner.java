/*
 * A RelativeLayout with only its parent's two constructors, so it can be created in code or
 * inflated from a layout file.
 */
package com.lf.entry.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Container of the home page banner.
 */
public class Banner extends RelativeLayout {

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
