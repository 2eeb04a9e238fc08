/*
 * Started on a fresh thread by notifyFinished. It calls onFinish on every registered listener in
 * list order; for DownloadActivity that closes the screen.
 */
package de.lanvovik.android.squeezecommander.downloads;

import java.util.Iterator;

    /**
     * Runnable (to run in a thread) which informs all listeners that
     * the service has finished
     */
    final class FinishNotifier implements Runnable {

        private DownloadService service;

        FinishNotifier(DownloadService s) {
            this.service = s;
        }

        public final void run() {
            DownloadTask listener;
            for(Iterator iterator = DownloadService.listeners.iterator(); iterator.hasNext();) {
                listener = (DownloadTask)iterator.next();
                listener.onFinish();
            }
        }
}
