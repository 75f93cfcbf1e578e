/*
 * Reads ANDROID_ID through the context from Utils; a missing value becomes "", so callers never
 * get null.
 */
package com.huaerlala.cu.utils;

import android.provider.Settings;

/**
 * Device identity.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The device's ANDROID_ID, the same on every call; "" when the device has none.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }
}
