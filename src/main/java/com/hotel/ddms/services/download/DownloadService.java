/*
 * Runs on IntentService's worker thread, one intent at a time. It reads the VersionModel extra,
 * does nothing when the model or its URL is missing, and otherwise reuses an apk already on disk
 * or fetches it. Only a positive length leads to the broadcast, so a failed download stays silent.
 * download streams the response into a part file and renames it to the apk path only after the
 * whole body has been read.
 */
package com.hotel.ddms.services.download;

import android.app.IntentService;
import android.content.Intent;

import com.hotel.ddms.models.VersionModel;
import com.hotel.ddms.tasks.VersionTask;
import com.hotel.ddms.utils.ConstantsUtils;
import com.infrastructure.utils.StringUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import timber.log.Timber;

/**
 * Downloads the new version's apk (extra VERSION_MODEL) from the url the version check returned, to
 * VersionTask.getNewVersionApkPath(model), then broadcasts UPDATE_VERSION_ON_RECEIVED with the
 * model and the file's length so that the main screen offers to install it. Started when the user
 * agrees to update.
 */
public class DownloadService extends IntentService {

    public DownloadService() {
        super("DownloadService");
    }

    /**
     * Lets a subclass name its worker thread; SilentDownloadService passes its own name.
     */
    protected DownloadService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        VersionModel model = intent.getParcelableExtra("VERSION_MODEL");
        if (model == null || StringUtils.isEmpty(model.getVersionUrl())) {
            return;
        }
        // A download queued twice finds the file already there.
        long length = VersionTask.isNewVersionDownloaded(model)
                ? new File(VersionTask.getNewVersionApkPath(model)).length() : download(model);
        // Zero counts as failure too, so an empty file is never announced for install.
        if (length > 0) {
            Intent done = new Intent(ConstantsUtils.UPDATE_VERSION_ON_RECEIVED);
            done.putExtra("VERSION_MODEL", model);
            // The length is a long, so the receiver must read it with getLongExtra.
            done.putExtra("VERSION_LENGTH", length);
            sendBroadcast(done);
        }
    }

    /**
     * Writes the file under the name without ".apk" and renames it only when complete, so a broken
     * download never counts as downloaded.
     *
     * @return the apk's length, or -1 when the download failed
     */
    private long download(VersionModel model) {
        File part = new File(VersionTask.getNewVersionApkPathNoFileFormat(model));
        File apk = new File(VersionTask.getNewVersionApkPath(model));
        // Makes the download directory first. If it still cannot be made, opening the
        // FileOutputStream below throws IOException and the catch returns -1.
        part.getParentFile().mkdirs();
        Response response = null;
        OutputStream out = null;
        try {
            // execute blocks until the response arrives, which onHandleIntent allows because it
            // already runs off the main thread.
            response = new OkHttpClient().newCall(new Request.Builder().url(model.getVersionUrl()).build()).execute();
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                Timber.e("***DownloadService download failed, code = " + response.code() + "***");
                return -1;
            }
            // contentLength is -1 when the server sends no length; the size check below is then
            // skipped and any byte count is accepted.
            long expected = body.contentLength();
            InputStream in = body.byteStream();
            out = new FileOutputStream(part);
            byte[] buffer = new byte[8192];
            long count = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
                count += read;
            }
            // Closed and nulled before the rename, so the data is flushed to disk and the finally
            // block does not close the stream a second time.
            out.close();
            out = null;
            // Example: 5,000,000 bytes expected but 4,200,000 read means the transfer ended early,
            // so the part file is deleted and -1 returned. A failed rename is handled the same
            // way.
            if ((expected >= 0 && count != expected) || !part.renameTo(apk)) {
                part.delete();
                return -1;
            }
            return count;
        } catch (IOException e) {
            Timber.e(e, "***DownloadService download failed***");
            part.delete();
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
            if (response != null) {
                response.close();
            }
        }
    }
}
