/*
 * Sets up the process once at start: it stores itself as the shared instance, prepares Utils,
 * logging and image loading, then sends any crash trace left by the previous run. Only after that
 * does it install a handler that records the next trace. The handler writes the trace to the crash
 * file and then passes the exception on to the handler that was installed before it, so the
 * platform's usual crash handling still runs. The crash file is the only state carried from one
 * run to the next.
 */
package com.hotel.ddms;

import android.app.Application;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.hotel.ddms.tasks.BaseTask;
import com.hotel.moudle.upload.task.UploadTask;
import com.huaerlala.cu.utils.Utils;
import com.qiniu.android.storage.UploadManager;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;

import timber.log.Timber;

/**
 * The application: keeps the instance that the caches use as their Context and sets up the
 * libraries before any screen runs. An uncaught exception's stack trace is kept for the next
 * start, which sends it to the server.
 */
public class BaseApplication extends Application {
    /**
     * The stack trace of the last uncaught exception, in the app's files; the next start sends it.
     */
    private static final String CRASH_LOG = "crash.log";
    /**
     * Assigned in onCreate; getInstance returns null if it is called before the Application has
     * been created.
     */
    private static BaseApplication instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so code reached from the calls below can already use getInstance.
        instance = this;
        // Before anything loads ConstantsUtils, whose static fields read preferences through Utils.
        Utils.init(this);
        Timber.plant(new Timber.DebugTree());
        Fresco.initialize(this);
        sendCrashLog();
        // Kept so the new handler can chain to it; without the chain the exception would end at
        // the log write.
        final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable e) {
                try {
                    // A PrintWriter on a File truncates what was there, so only the latest crash
                    // trace is kept.
                    PrintWriter out = new PrintWriter(new File(getFilesDir(), CRASH_LOG));
                    e.printStackTrace(out);
                    out.close();
                } catch (FileNotFoundException ignored) {
                    // no log to keep
                }
                if (previous != null) {
                    previous.uncaughtException(thread, e);
                }
            }
        });
    }

    /**
     * Sends the saved crash log, if there is one; BaseTask deletes the file.
     */
    private void sendCrashLog() {
        File log = new File(getFilesDir(), CRASH_LOG);
        if (log.exists()) {
            try {
                // The buffer is sized from the file length, and readFully fills all of it or
                // throws EOFException, an IOException that is only logged below.
                byte[] content = new byte[(int) log.length()];
                DataInputStream in = new DataInputStream(new FileInputStream(log));
                in.readFully(content);
                in.close();
                BaseTask.sendCrashRequest(this, new String(content, "UTF-8"), log);
            } catch (IOException e) {
                // A read failure skips the send, so the file stays in place and the next start
                // tries again.
                Timber.e(e);
            }
        }
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    /**
     * The Qiniu upload manager that the upload tasks share.
     */
    public static UploadManager getUploadManager() {
        // Delegates to UploadTask.getUploadManager and adds nothing of its own.
        return UploadTask.getUploadManager();
    }
}
