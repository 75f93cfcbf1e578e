/*
 * Reports whether the active network is connected; with no active network ConnectivityManager
 * gives null, and a network that is still connecting counts as not connected.
 */
package com.huaerlala.cu.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state.
 */
public class NetWorkUtils {

    private NetWorkUtils() {
    }

    /**
     * True when a network is connected.
     */
    public static boolean isNetWorkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
