/*
 * Runnable that tells every registered download listener the queue has changed. It calls
 * onQueueChanged on each entry of DownloadService's shared listener collection.
 */
package de.lanvovik.android.squeezecommander.downloads;

import java.util.Iterator;

/**
 * Runnable (to run in a thread) which updates the progress of
 * a download to all listeners
 */
final class QueueChangedNotifier implements Runnable {

    private DownloadCallback download;
    private DownloadService service;

    QueueChangedNotifier(DownloadService s, DownloadCallback d) {
        this.service = s;
        this.download = d;
    }

    public final void run() {
        DownloadTask listener;
        for (Iterator iterator = DownloadService.listeners.iterator(); iterator.hasNext();) {
            // Each entry is cast to DownloadTask, so an entry of any other type throws
            // ClassCastException and ends the loop.
            listener = (DownloadTask) iterator.next();
            listener.onQueueChanged(); // Only used for notifying about updates
        }
    }
}
