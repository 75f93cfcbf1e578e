/*
 * Keeps one static application context for the helpers that take none; it stays null until init
 * runs, and a later init replaces it.
 */
package com.huaerlala.cu.utils;

import android.content.Context;

/**
 * Holds the application context for the utilities that take no Context. The application calls
 * {@link #init(Context)} before anything reads it.
 */
public class Utils {

    private static Context context;

    private Utils() {
    }

    /**
     * Keeps the application context of the given one, so an activity passed here is not leaked.
     */
    public static void init(Context context) {
        Utils.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
