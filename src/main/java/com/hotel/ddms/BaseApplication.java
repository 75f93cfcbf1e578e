package com.hotel.ddms;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hotel.moudle.upload.task.UploadTask;
import com.huaerlala.cu.utils.Utils;
import com.qiniu.android.storage.UploadManager;

import timber.log.Timber;

/**
 * The application: keeps the instance that the caches use as their Context and sets up the
 * libraries before any screen runs.
 */
public class BaseApplication extends Application {
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Before anything loads ConstantsUtils, whose static fields read preferences through Utils.
        Utils.init(this);
        Timber.plant(new Timber.DebugTree());
        Fresco.initialize(this);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The Qiniu upload manager that the upload tasks share.
     */
    public static UploadManager getUploadManager() {
        return UploadTask.getUploadManager();
    }
}
