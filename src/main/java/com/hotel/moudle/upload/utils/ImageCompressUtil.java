/*
 * Builds one compression job through chained setters; launch then runs compress on an io thread
 * and reports back on the main thread. compress first reads only the image bounds to pick a
 * power-of-two sample size and decodes at that size. It then applies one matrix that both shrinks
 * the longer side to at most 1280 px and rotates by the EXIF orientation, and writes a quality-60
 * JPEG under the cache folder. A job needs load before launch; filename, gear and listener are
 * optional.
 */
package com.hotel.moudle.upload.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import com.hotel.moudle.upload.interfaces.OnCompressListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Compresses one image for upload: get(context).load(file).setFilename(name).putGear(gear)
 * .setCompressListener(listener).launch(). The work runs on an io thread; the listener hears
 * onStart at once and onSuccess / onError on the main thread. The result is a JPEG in the cache
 * folder, turned upright as its EXIF orientation says.
 */
public class ImageCompressUtil {
    /**
     * Scales the longer side down to at most MAX_SIDE; any other gear keeps the size and only
     * re-encodes.
     */
    public static final int THIRD_GEAR = 3;

    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 60;

    private Context context;
    private File file;
    private String filename;
    /**
     * Defaults to THIRD_GEAR, so a job with no putGear call is scaled.
     */
    private int gear = THIRD_GEAR;
    private OnCompressListener compressListener;

    private ImageCompressUtil(Context context) {
        // Keeps the application context, so a job still running on the io thread does not hold on
        // to an activity.
        this.context = context.getApplicationContext();
    }

    public static ImageCompressUtil get(Context context) {
        return new ImageCompressUtil(context);
    }

    public ImageCompressUtil load(File file) {
        this.file = file;
        return this;
    }

    /**
     * Name of the result without extension; the source's name when not set.
     */
    public ImageCompressUtil setFilename(String filename) {
        this.filename = filename;
        return this;
    }

    public ImageCompressUtil putGear(int gear) {
        this.gear = gear;
        return this;
    }

    public ImageCompressUtil setCompressListener(OnCompressListener compressListener) {
        this.compressListener = compressListener;
        return this;
    }

    public void launch() {
        if (compressListener != null) {
            // onStart runs on the caller's thread, before the work is scheduled.
            compressListener.onStart();
        }
        // Any exception from compress, such as one for a file that is not an image, reaches
        // onError on the main thread instead of being thrown from launch. The Subscription is not
        // kept, so the job always runs to its end.
        Observable.fromCallable(new Callable<File>() {
            @Override
            public File call() throws Exception {
                return compress();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<File>() {
                    @Override
                    public void call(File result) {
                        if (compressListener != null) {
                            compressListener.onSuccess(result);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable e) {
                        if (compressListener != null) {
                            compressListener.onError(e);
                        }
                    }
                });
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With this flag, decodeFile loads no pixels; it only fills in outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + file);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        // Decode at the largest power-of-two reduction that stays at or above the target size.
        int sampleSize = 1;
        if (gear == THIRD_GEAR) {
            // Doubles the sample size while the halved image would still be at least 1280 px: a
            // 5000 px side stops at 2, giving 2500 px, while a 2000 px side stays at 1.
            while (longer / (sampleSize * 2) >= MAX_SIDE) {
                sampleSize *= 2;
            }
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        if (bitmap == null) {
            throw new IOException("cannot decode: " + file);
        }

        Matrix matrix = new Matrix();
        int decodedLonger = Math.max(bitmap.getWidth(), bitmap.getHeight());
        // Shrinks the decoded image the rest of the way: 2500 px scales by 0.512 to 1280 px. A
        // side of 1280 px or less is left as it is.
        if (gear == THIRD_GEAR && decodedLonger > MAX_SIDE) {
            float scale = (float) MAX_SIDE / decodedLonger;
            matrix.postScale(scale, scale);
        }
        int degree = readDegree(file.getAbsolutePath());
        if (degree != 0) {
            // Posted after the scale, so the rotation works on the scaled size; for 90 and 270 the
            // result has width and height swapped.
            matrix.postRotate(degree);
        }
        if (!matrix.isIdentity()) {
            Bitmap transformed = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // createBitmap may return the source bitmap itself, and recycling it then would
            // destroy the result.
            if (transformed != bitmap) {
                bitmap.recycle();
                bitmap = transformed;
            }
        }

        File dir = new File(context.getCacheDir(), "compress");
        dir.mkdirs();
        // Strips only the last extension, so "a.b.jpg" becomes "a.b". An earlier result with the
        // same name in the folder is overwritten.
        String name = filename != null ? filename : file.getName().replaceFirst("\\.[^.]*$", "");
        File result = new File(dir, name + ".jpg");
        FileOutputStream out = new FileOutputStream(result);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Closes the stream and frees the pixels whether or not the write succeeds.
            out.close();
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Only the three pure rotations count; flipped or transposed orientations, a missing tag and
     * an unreadable file all give 0.
     */
    private static int readDegree(String path) {
        try {
            switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }
}
