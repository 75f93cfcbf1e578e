/*
 * Shows short toasts with the application context from Utils, so they work without an activity but
 * need Utils.init to have run.
 */
package com.huaerlala.cu.utils;

import android.widget.Toast;

/**
 * Short toasts shown with the context kept by {@link Utils}.
 */
public class ToastUtils {

    private ToastUtils() {
    }

    public static void showShort(CharSequence text) {
        Toast.makeText(Utils.getContext(), text, Toast.LENGTH_SHORT).show();
    }

    public static void showShort(int resId) {
        Toast.makeText(Utils.getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
