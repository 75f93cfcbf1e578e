/*
 * Seeds request parameter maps. Each call returns a fresh mutable HashMap that the caller adds its
 * own fields to.
 */
package com.infrastructure.net;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

/**
 * The base parameters that every request map starts from.
 */
public class BaseRequestUtil {
    /**
     * Sent as the client parameter on every request.
     */
    private static final String CLIENT = "Android";

    /**
     * A new map holding client=Android.
     */
    protected static Map<String, String> getBaseRequestParams(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("client", CLIENT);
        return params;
    }

    /**
     * A new map for the "Net" scheme: client=Android, mac (the device's Android id, "" when there
     * is none) and v (the app's version name).
     */
    protected static Map<String, String> getBaseRequestParamsNet(Context context) {
        Map<String, String> params = new HashMap<>();
        params.put("client", CLIENT);
        // The Android id may be missing; it is then stored as "", like the version below, so the
        // map never holds null.
        String mac = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        params.put("mac", mac == null ? "" : mac);
        String version;
        try {
            // The version name of this package. A failed lookup leaves the parameter empty instead
            // of failing the request.
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            version = null;
        }
        params.put("v", version == null ? "" : version);
        return params;
    }
}
