package com.infrastructure.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;

import com.infrastructure.AppManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * App-wide helpers: installed apps, the app's folders, upload keys, version, exit.
 */
public class CommonUtils {
    /**
     * The app's folder on external storage.
     */
    private static final String APP_DIR = "ddms";

    /**
     * Whether an app with that package name is installed.
     */
    public static boolean installed(Context context, String packageName) {
        if (context == null || packageName == null) {
            return false;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The folder for working copies (converted, cropped and compressed images), without a
     * trailing "/". It is created if missing.
     */
    public static String getCachePath() {
        return makeDir(APP_DIR + "/cache");
    }

    /**
     * A new path in getCachePath() for a JPEG working copy: "<cache>/<millis>_<index>.jpg", so a
     * copy made later from the same index does not overwrite an earlier one.
     */
    public static String getCacheJpgPath(int index) {
        return getCachePath() + "/" + System.currentTimeMillis() + "_" + index + ".jpg";
    }

    /**
     * Whether a page is on the site of a home page: the same scheme and host, ignoring case; port
     * and path are not compared. An empty page URL, or one without a scheme or host, is not.
     */
    public static boolean isSameSite(String pageUrl, String homeUrl) {
        if (pageUrl == null || pageUrl.isEmpty()) {
            return false;
        }
        Uri page = Uri.parse(pageUrl);
        Uri home = Uri.parse(homeUrl);
        return home.getScheme().equalsIgnoreCase(page.getScheme())
                && home.getHost().equalsIgnoreCase(page.getHost());
    }

    /**
     * The folder for files kept for the user (saved images, downloaded versions), without a
     * trailing "/". It is created if missing.
     */
    public static String getSavePath() {
        return makeDir(APP_DIR + "/save");
    }

    private static String makeDir(String relative) {
        File dir = new File(Environment.getExternalStorageDirectory(), relative);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }

    /**
     * The object key of an upload: "android/{fileType}/{yyyyMMdd}/{unique id}.jpg".
     */
    public static String getUploadFileName(Context context, int fileType) {
        return getUploadFileName(context, fileType, "");
    }

    /**
     * The object key of one of several uploads; the index keeps keys made in the same moment
     * apart.
     */
    public static String getUploadFileName(Context context, int fileType, String index) {
        return uploadKey(fileType, index, "jpg");
    }

    /**
     * Like getUploadFileName, for a GIF ("...gif").
     */
    public static String getUploadGifFileName(Context context, int fileType, String index) {
        return uploadKey(fileType, index, "gif");
    }

    private static String uploadKey(int fileType, String index, String extension) {
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String unique = System.currentTimeMillis() + (index == null ? "" : index)
                + UUID.randomUUID().toString().replace("-", "").substring(0, 8);
        return "android/" + fileType + "/" + day + "/" + unique + "." + extension;
    }

    /**
     * The app's version: its version name for 0, its version code otherwise.
     */
    public static String getVersionCode(Context context, int type) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return type == 0 ? info.versionName : String.valueOf(info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * Whether the device has a camera.
     */
    public static boolean checkCameraHardWare(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * Leaves the app: finishes every activity and ends the process.
     */
    public static void exitBackgroudRun() {
        AppManager.getAppManager().finishAllActivity();
        Process.killProcess(Process.myPid());
    }
}
