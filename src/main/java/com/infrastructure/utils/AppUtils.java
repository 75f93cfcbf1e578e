/*
 * Starts the package installer for a downloaded APK from the activity that AppManager reports as
 * current.
 */
package com.infrastructure.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;

import com.infrastructure.AppManager;

import java.io.File;

/**
 * App installation.
 */
public class AppUtils {

    /**
     * Hands the APK to the system installer, through the FileProvider of that authority on
     * Android 7 and later. Started from the current activity; does nothing without one.
     */
    public static void installApp(File apk, String authority) {
        Activity activity = AppManager.getAppManager().currentActivity();
        if (activity == null || apk == null || !apk.exists()) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, authority, apk);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(apk);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK lets the installer start in its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }
}
