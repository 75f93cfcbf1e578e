package com.mob;

import android.content.Context;

/**
 * Stand-in for MobSDK (not served): the Mob service cannot be reached from here, so there is
 * nothing to set up; ShareSDK's platforms work without it.
 */
public class MobSDK {

    private MobSDK() {
    }

    public static void init(Context context) {
    }

    public static void init(Context context, String appKey) {
    }
}
