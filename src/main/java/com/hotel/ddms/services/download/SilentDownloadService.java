/*
 * Reuses DownloadService's whole download logic and only gives its worker thread a different name.
 */
package com.hotel.ddms.services.download;

/**
 * The same download as DownloadService, started by the main screen without asking when a new
 * version exists and a network is available; the install prompt comes when it is done.
 */
public class SilentDownloadService extends DownloadService {

    public SilentDownloadService() {
        super("SilentDownloadService");
    }
}
