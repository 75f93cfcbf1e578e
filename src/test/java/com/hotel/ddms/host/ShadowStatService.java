/*
 * Replaces Baidu's statistics calls with entries appended to one shared list that tests can read.
 */
package com.hotel.ddms.host;

import android.content.Context;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Baidu Mobile Statistics in a JVM host: the calls the app makes are recorded instead of being
 * sent to Baidu's servers.
 */
@Implements(StatService.class)
public class ShadowStatService {
    /**
     * Each entry is a single string: "start", "id label", "start id label" or "end id label".
     * Nothing here clears the list, so a test checking it should clear it first.
     */
    public static final List<String> calls = new ArrayList<>();

    @Implementation
    protected static void start(Context context) {
        calls.add("start");
    }

    /**
     * Ignored and not recorded.
     */
    @Implementation
    protected static void setDebugOn(boolean on) {
    }

    @Implementation
    protected static void onEvent(Context context, String id, String label, int acc) {
        // acc is not recorded. For example, onEvent(ctx, "share", "wx", 1) adds "share wx", and a
        // null label gives "share null".
        calls.add(id + " " + label);
    }

    @Implementation
    protected static void onEventStart(Context context, String id, String label) {
        calls.add("start " + id + " " + label);
    }

    @Implementation
    protected static void onEventEnd(Context context, String id, String label) {
        calls.add("end " + id + " " + label);
    }
}
