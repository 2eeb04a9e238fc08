/*
 * DownloadThread constructs this with the service and the entry when a visible download completes
 * or is aborted, and runs it on its own thread; run reads the static listener list in order.
 */
package de.lanvovik.android.squeezecommander.downloads;

import java.util.Iterator;

/**
 * Runnable (to run in a thread) started when a download has ended;
 * it walks the listeners without notifying them.
 */
final class ListenerIterator implements Runnable {
    private DownloadCallback download;
    private DownloadService service;

    ListenerIterator(DownloadService s, DownloadCallback d) {
        service = s;
        download = d;
    }
    public final void run() {
        DownloadTask listener;
        for (Iterator iterator = DownloadService.listeners.iterator(); iterator.hasNext();) {
            listener = (DownloadTask) iterator.next();
        }
    }
}
