/*
 * Reads the display metrics of the context's resources to convert dp to pixels and to give the
 * screen size.
 */
package com.huaerlala.cu.utils;

import android.content.Context;

/**
 * Screen size and unit conversion.
 */
public class ScreenUtils {

    private ScreenUtils() {
    }

    /**
     * dp to pixels, rounded to the nearest pixel.
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds: 10 dp at density 2.75 is 27.5, plus 0.5 is 28.0, so
        // 28 pixels.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Screen width in pixels.
     */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Screen height in pixels.
     */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
