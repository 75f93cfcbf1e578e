/*
 * Checks that a worker thread's uncaught exception leaves a crash.log file in the app's files
 * directory without contacting the server. It then checks that calling the application's onCreate
 * again uploads the file once and removes it. The error-log count is read first, so uploads made
 * earlier on the shared server don't matter.
 */
package com.hotel.ddms.tasks;

import com.hotel.ddms.activitys.Screens;
import com.hotel.ddms.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Crash log upload: an uncaught exception's stack trace is kept in the app's files and the
 * next start sends it (BaseTask.sendCrashRequest) and deletes it.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {

    @Test
    public void aCrashIsSavedAndSentByTheNextStart() throws Exception {
        ApiServer server = Screens.server();
        int before = server.getErrorLogCount();
        File log = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash.log");
        assertFalse(log.exists());

        Thread crashing = new Thread(() -> {
            throw new IllegalStateException("boom in a worker");
        });
        crashing.start();
        // join returns only after the thread has died, and the uncaught-exception handler runs on
        // that thread before it dies, so the file exists by the next line.
        crashing.join();
        assertTrue(log.exists());
        assertEquals(before, server.getErrorLogCount());

        // The next start of the application.
        RuntimeEnvironment.getApplication().onCreate();
        Host.waitFor(() -> server.getErrorLogCount() == before + 1);
        assertFalse(log.exists());
    }
}
