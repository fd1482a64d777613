/*
 * An ImageButton with only its parent's two constructors, so it can be created in code or inflated
 * from a layout.
 */
package com.lf.view.tools;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * ImageButton used by the app's layouts.
 */
public class MyImageButton extends ImageButton {

    public MyImageButton(Context context) {
        super(context);
    }

    public MyImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
