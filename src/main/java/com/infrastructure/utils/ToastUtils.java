/*
 * Shows short toasts from a text or a resource id and does nothing when the context is null. The
 * id overload falls back to the decimal id when the lookup throws Resources.NotFoundException.
 */
package com.infrastructure.utils;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

/**
 * Short toasts.
 */
public class ToastUtils {

    public static void showToast(Context context, CharSequence message) {
        if (context == null) {
            return;
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the string resource; a number that is no string resource (an error code, say) is
     * shown as the number.
     */
    public static void showToast(Context context, int resId) {
        if (context == null) {
            return;
        }
        CharSequence message;
        try {
            message = context.getText(resId);
        } catch (Resources.NotFoundException e) {
            // An id such as 404 that names no resource is shown as the text "404".
            message = String.valueOf(resId);
        }
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }
}
