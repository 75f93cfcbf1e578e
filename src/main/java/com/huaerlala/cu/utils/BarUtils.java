/*
 * Two stateless helpers for system bars: one sets immersive flags on a view, the other reads the
 * action bar size of the theme in pixels.
 */
package com.huaerlala.cu.utils;

import android.app.Activity;
import android.util.TypedValue;
import android.view.View;

/**
 * System bars.
 */
public class BarUtils {

    private BarUtils() {
    }

    /**
     * Hides the navigation bar while view is shown; it comes back on a swipe from the edge.
     */
    public static void hideNavBar(View view) {
        // The LAYOUT flags lay the content out as if the bar were already gone, so the content
        // does not jump when the bar shows or hides.
        view.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /**
     * The theme's action bar height in pixels; 0 when the theme has none.
     */
    public static int getActionBarHeight(Activity activity) {
        TypedValue tv = new TypedValue();
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            // Converts the dimension from the theme into pixels for this screen; a non-zero size
            // gives at least one pixel.
            return TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return 0;
    }
}
