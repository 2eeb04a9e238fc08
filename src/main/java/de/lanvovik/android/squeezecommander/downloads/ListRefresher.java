/*
 * Rebuilds the activity's downloads list from a snapshot of the service queue, skipping hidden
 * entries, and then tells the adapter. It must run on the UI thread because the adapter reads the
 * same list. If the service is unbound, the list is left empty.
 */
package de.lanvovik.android.squeezecommander.downloads;

import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runnable (to run on UI main thread) which updates the download list
 */
final class ListRefresher implements Runnable {

    private DownloadActivity activity;

    ListRefresher(DownloadActivity activity) {
        this.activity = activity;
    }

    public final void run() {
        activity.downloads.clear();
        if (activity.service != null) {
            LinkedBlockingQueue q = activity.service.getQueueCopy();
            for (Iterator iterator = q.iterator(); iterator.hasNext();) {
                DownloadCallback entry = (DownloadCallback) iterator.next();
                if (!entry.hidden)
                    activity.downloads.add(entry);
            }
        }
        activity.adapter.notifyDataSetChanged();
    }
}
