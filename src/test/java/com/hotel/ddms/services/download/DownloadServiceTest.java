/*
 * Runs the version download services against a local HTTP server that serves a fixed 20,000-byte
 * body at one path. version builds a VersionModel from JSON whose versionUrl points at that
 * server. run passes the model to a service in the VERSION_MODEL extra and calls onHandleIntent
 * directly, so the download is done before any assertion. Each test then checks the file at the
 * model's apk path and the broadcasts the application sent.
 */
package com.hotel.ddms.services.download;

import android.app.Application;
import android.content.Intent;

import com.google.gson.Gson;
import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.tasks.VersionTask;
import com.hotel.ddms.utils.ConstantsUtils;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The version services download the new apk from the url of the version reply and announce it
 * the way the main screen's UpdateVersionReceiver listens for: the model and the file's length.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadServiceTest {
    /**
     * Filled in setUp with i cast to byte, which wraps every 256, so the content is not all zero
     * and its length is what the tests measure.
     */
    private final byte[] apk = new byte[20000];
    private HttpServer server;
    private Application app;
    private VersionModel model;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        for (int i = 0; i < apk.length; i++) {
            apk[i] = (byte) i;
        }
        // Port 0 lets the system pick a free port, which version() reads back through
        // getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/ddms12.apk", exchange -> {
            // The fixed length is sent as Content-Length before the body; any other path, such as
            // missing.apk, gets the server's default 404.
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        if (model != null) {
            // Removes both the finished apk and the file without the format suffix, so later tests
            // start with no version downloaded.
            new File(VersionTask.getNewVersionApkPath(model)).delete();
            new File(VersionTask.getNewVersionApkPathNoFileFormat(model)).delete();
        }
    }

    private VersionModel version(String file) {
        return new Gson().fromJson("{\"versionCode\":\"12\",\"versionAppName\":\"ddms\",\"versionLog\":\"<p>fixes</p>\","
                + "\"versionUrl\":\"http://127.0.0.1:" + server.getAddress().getPort() + "/" + file + "\"}", VersionModel.class);
    }

    private void run(Class<? extends DownloadService> service) {
        Intent intent = new Intent(app, service).putExtra("VERSION_MODEL", model);
        // create() sets the service up, and onHandleIntent then runs on the test thread rather
        // than a worker, so the download is complete when run returns.
        Robolectric.buildService(service, intent).create().get().onHandleIntent(intent);
    }

    @Test
    public void silentDownloadAnnouncesTheCompleteApk() {
        model = version("ddms12.apk");
        // Nothing is downloaded yet, so the check after run shows that the service wrote the file.
        assertFalse(VersionTask.isNewVersionDownloaded(model));

        run(SilentDownloadService.class);

        File file = new File(VersionTask.getNewVersionApkPath(model));
        assertTrue(VersionTask.isNewVersionDownloaded(model));
        assertEquals(apk.length, file.length());
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(1, sent.size());
        Intent done = sent.get(0);
        assertEquals(ConstantsUtils.UPDATE_VERSION_ON_RECEIVED, done.getAction());
        // The receiver offers to install only when the announced length is the file's.
        assertEquals(file.length(), done.getLongExtra("VERSION_LENGTH", 0));
        VersionModel announced = done.getParcelableExtra("VERSION_MODEL");
        // The announced model comes back through the intent as a Parcelable, so it is compared by
        // the path it yields rather than by identity.
        assertEquals(VersionTask.getNewVersionApkPath(model), VersionTask.getNewVersionApkPath(announced));
    }

    @Test
    public void downloadAfterAgreeingAnnouncesToo() {
        model = version("ddms12.apk");

        run(DownloadService.class);

        assertTrue(VersionTask.isNewVersionDownloaded(model));
        assertEquals(1, shadowOf(app).getBroadcastIntents().size());
    }

    @Test
    public void failedDownloadLeavesNoApkAndSaysNothing() {
        model = version("missing.apk");

        run(DownloadService.class);

        assertFalse(VersionTask.isNewVersionDownloaded(model));
        // Neither the apk nor the unformatted file is left behind, and no broadcast went out.
        assertFalse(new File(VersionTask.getNewVersionApkPathNoFileFormat(model)).exists());
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
    }
}
