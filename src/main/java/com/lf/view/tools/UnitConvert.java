/*
 * Converts dp to pixels by the screen density, rounded; for example, 10 dp at density 1.5 gives
 * 15.
 */
package com.lf.view.tools;

import android.content.Context;

/**
 * Unit conversions for layout sizes.
 */
public class UnitConvert {

    public static int DpToPx(Context context, float dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
