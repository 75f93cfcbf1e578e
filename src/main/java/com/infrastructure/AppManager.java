/*
 * Holds one process-wide list of activities behind a lazily created singleton whose public methods
 * are all synchronized. Lookups match the exact runtime class. The finish methods take activities
 * off the list before finishing them; their onDestroy later removes them again, and that second
 * removal finds nothing.
 */
package com.infrastructure;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Registry of the live activities, oldest first. BaseFragmentActivity adds each activity in
 * onCreate and removes it in onDestroy; the app only looks activities up and finishes them.
 */
public class AppManager {
    private static AppManager instance;
    /**
     * Oldest first; currentActivity reads the last element.
     */
    private final List<Activity> activityStack = new ArrayList<>();

    private AppManager() {
    }

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public synchronized void addActivity(Activity activity) {
        // There is no duplicate check: adding one activity twice lists it twice.
        activityStack.add(activity);
    }

    public synchronized void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * The most recently created activity that is still registered, or null.
     */
    public synchronized Activity currentActivity() {
        return activityStack.isEmpty() ? null : activityStack.get(activityStack.size() - 1);
    }

    /**
     * The first registered activity of that class, or null.
     */
    public synchronized Activity getStrackActivity(Class<?> cls) {
        for (Activity activity : activityStack) {
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * The most recently registered activity of that class, or null.
     */
    public synchronized Activity getStrackLastActivity(Class<?> cls) {
        // Scans from the end, so the newest match wins.
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            if (activityStack.get(i).getClass().equals(cls)) {
                return activityStack.get(i);
            }
        }
        return null;
    }

    /**
     * Finishes every registered activity of that class.
     */
    public synchronized void finishActivity(Class<?> cls) {
        // Loops over a copy because entries are removed from the list inside the loop.
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered activity except those of the class kept.
     */
    public synchronized void finishAllActivityExceptSomebody(Class<?> keep) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // A null keep matches no activity's class, so every activity is finished.
            if (!activity.getClass().equals(keep)) {
                activityStack.remove(activity);
                activity.finish();
            }
        }
    }

    /**
     * Finishes every registered activity.
     */
    public synchronized void finishAllActivity() {
        for (Activity activity : new ArrayList<>(activityStack)) {
            // finish only requests the close and onDestroy follows later, so the list is cleared
            // here at once.
            activity.finish();
        }
        activityStack.clear();
    }
}
