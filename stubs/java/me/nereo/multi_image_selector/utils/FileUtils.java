package me.nereo.multi_image_selector.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for MultiImageSelector's FileUtils (not served): the empty file a camera capture is
 * written to.
 */
public class FileUtils {

    private FileUtils() {
    }

    /**
     * Creates an empty .jpg in the shared camera folder, or in the app's own pictures or cache
     * folder when that cannot be written.
     */
    public static File createTmpFile(Context context) throws IOException {
        File dir = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File camera = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            if ((camera.exists() || camera.mkdirs()) && camera.canWrite()) {
                dir = camera;
            } else {
                dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            }
        }
        if (dir == null) {
            dir = context.getCacheDir();
        }
        String name = "multi_image_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + "_";
        return File.createTempFile(name, ".jpg", dir);
    }
}
