/*
 * Asks ActivityManager for the running services and compares each one's class name with the one
 * given; it takes its context from Utils, so Utils.init must have run first.
 */
package com.huaerlala.cu.utils;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

/**
 * Service state.
 */
public class ServiceUtils {

    private ServiceUtils() {
    }

    /**
     * True when a service with the given class name is running in this app.
     */
    public static boolean isServiceRunning(String className) {
        ActivityManager am = (ActivityManager) Utils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo info : services) {
                // The full class name must match exactly; a simple name such as MyService never
                // matches.
                if (className.equals(info.service.getClassName())) {
                    return true;
                }
            }
        }
        return false;
    }
}
