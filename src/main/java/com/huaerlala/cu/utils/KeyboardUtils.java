/*
 * Hides or shows the soft keyboard through the system InputMethodManager, which acts on a window
 * token or on a focused view; the methods keep no state and can be called in any order.
 */
package com.huaerlala.cu.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard.
 */
public class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Hides the soft keyboard of the activity's window.
     */
    public static void setHideInputMethod(Activity activity) {
        // The focused view supplies the window token; with nothing focused, the decor view is used
        // so the hide call still has a token.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * show true focuses view and forces the soft keyboard up for it; false hides the keyboard.
     */
    public static void setInputMethod(Context context, View view, boolean show) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show) {
            // The keyboard is shown for the view that has focus, so focus is requested first.
            view.requestFocus();
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
