package de.lanvovik.android.squeezecommander.downloads;

import java.util.ArrayList;

/**
 * Runnable that asks every task in DownloadService.listeners to update itself, in list order.
 */
final class DownloadNotifier implements Runnable {

    private DownloadService service;

    private DownloadCallback callback;

    DownloadNotifier(DownloadService service, DownloadCallback callback) {
        this.service = service;
        this.callback = callback;
    }

    @Override
    public final void run() {

        for (DownloadTask task : (ArrayList<DownloadTask>) DownloadService.listeners) {
            task.onUpdate();
        }
    }

}
