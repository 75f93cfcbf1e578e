/*
 * Helpers that read and write bitmaps. Every write goes through openForWrite, which creates
 * missing parent folders, and every stream is shut by close, which prints and swallows close
 * errors. Read and write failures are printed and turned into null or "" results instead of being
 * thrown, so callers must check those values.
 */
package com.huaerlala.cu.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads, scales and saves images.
 */
public class ImageUtils {

    private ImageUtils() {
    }

    /**
     * Decodes the image file at path; null when it is missing or not an image.
     */
    public static Bitmap getImageFromLocal(String path) {
        return path == null ? null : BitmapFactory.decodeFile(path);
    }

    /**
     * Writes bitmap to path as a JPEG. A null bitmap writes nothing.
     */
    public static void saveImageFile(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        OutputStream out = null;
        try {
            out = openForWrite(path);
            // Quality 100 keeps the most detail at the largest file size; any alpha is lost in the
            // JPEG.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
        }
    }

    /**
     * Writes the bytes of in to path.
     */
    public static void saveImageFile(String path, InputStream in) {
        saveImage(path, in);
    }

    /**
     * Writes the bytes of in to path and closes in.
     */
    public static void saveImage(String path, InputStream in) {
        OutputStream out = null;
        try {
            // An existing file at path is replaced, not appended to.
            out = openForWrite(path);
            // Copies in 8 KB chunks until read reports the end of the stream with -1.
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            close(out);
            // in is closed here even when the copy fails, so the caller must not use it again.
            close(in);
        }
    }

    /**
     * Scales bitmap to width by height and writes it as a JPEG to a new file in the cache
     * folder. Returns its path, or "" when the bitmap is null or the file cannot be written.
     */
    public static String convertBitmapToFile(Bitmap bitmap, int width, int height) {
        if (bitmap == null) {
            return "";
        }
        // Named by the current time in milliseconds, so two calls in the same millisecond write
        // the same file.
        File file = new File(Utils.getContext().getCacheDir(), System.currentTimeMillis() + ".jpg");
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, width, height, true);
        OutputStream out = null;
        try {
            out = openForWrite(file.getAbsolutePath());
            // compress returns false when the bitmap cannot be encoded, and that counts as a
            // failure too.
            if (!scaled.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                return "";
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            close(out);
        }
    }

    /**
     * Decodes the image behind uri; null when it cannot be read.
     */
    public static Bitmap getBitmapFromUri(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            // decodeStream gives null for data that is not an image.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            close(in);
        }
    }

    /**
     * The file path behind a content or file uri; null when there is none.
     */
    public static String getRealPathFromURI(Context context, Uri uri) {
        // A file uri already holds the path; only other schemes go to the content resolver.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Reads only the first row, and an empty result gives null; a provider without the
            // DATA column makes getColumnIndexOrThrow throw IllegalArgumentException.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
        } finally {
            cursor.close();
        }
    }

    /**
     * Scales bitmap to width by height; filter smooths the scaled pixels.
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height, boolean filter) {
        return Bitmap.createScaledBitmap(bitmap, width, height, filter);
    }

    /**
     * Creates any missing parent folders first, because FileOutputStream fails when the folder
     * does not exist.
     */
    private static OutputStream openForWrite(String path) throws IOException {
        File file = new File(path);
        File parent = file.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        return new FileOutputStream(file);
    }

    private static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
