/*
 * Worker that drains the service queue. It polls every 250 ms and publishes each entry as
 * service.current. It then takes the wake and Wi-Fi locks and streams the URL to the output file
 * while updating the notification and listeners, and finally clears current. If the queue is empty
 * after a download, it tells the service to finish and stop. Stopping is cooperative: requestStop
 * sets a flag and interrupts, which ends the sleeps and the read loop through
 * InterruptedException, and on exit the half-written file of the current entry is deleted.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.player.json.Base64Encoder;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;

/**
 * Downloader thread which pulls waiting downloads and executes them one
 * after another until it is stopped.
 */
public final class DownloadThread extends Thread {
    private static final String TAG = "DownloadService";

    private DownloadService service;
    /**
     * Volatile so that a flag set by requestStop on another thread is seen by the read loop.
     */
    private volatile boolean stopRequested = false;

    protected DownloadThread(DownloadService s) {
        service = s;
    }

    public final void requestStop() {
        stopRequested = true;
        // The interrupt wakes the thread from Thread.sleep. A blocking socket read is not woken by
        // it, so the read loop also checks the flag after each chunk.
        this.interrupt();
    }

    public final void run() {
        // Cleared at start so that enqueue accepts requests again once a restarted thread runs.
        service.threadFinished = false;
        try {
            while (!stopRequested) {
                DownloadCallback entry = null;
                // Polls every 250 ms; an interrupt during the sleep ends the thread through the
                // catch below.
                while (entry == null) {
                    entry = (DownloadCallback) service.queue.poll();
                    if (entry == null)
                        Thread.sleep(250);
                }
                synchronized (service.lock) {
                    // Published under the lock so that getCurrent and enqueue see a consistent
                    // value.
                    service.current = entry;
                }

                service.current.active = true;

                if (service.wakeLock != null && !service.wakeLock.isHeld())
                    service.wakeLock.acquire();

                if (service.wifiLock != null && !service.wifiLock.isHeld())
                    service.wifiLock.acquire();

                // Hidden entries get no notification and no listener callbacks. They are still
                // downloaded and are counted in the "left" text shown for other entries.
                if (!service.current.hidden) {
                    // For example, with two more entries queued the title reads "song.mp3 (2
                    // left)".
                    service.showNotification(service.current.outFile.getName() +
                            (service.queue.size() > 0 ?
                                    " (" + service.queue.size() + " left)" : ""),
                            "Starting download", 0, 100);
                    new Thread(new DownloadNotifier(service, service.current)).start();
                }
                // fetchFile returns false after any I/O error, once the partial file has been
                // deleted. An interrupt propagates instead of returning.
                service.current.success = fetchFile(service.current);
                // A failed entry is not retried; it is simply dropped once current is cleared.
                if (service.current.success) {
                    if (service.current.register) {
                        // Asks the media scanner to index the finished file.
                        service.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(service.current.outFile)));
                        service.current.scanned = true;
                    }
                    service.current.active = false;
                    if (!service.current.hidden) {
                        service.notificationManager.cancel(R.drawable.download_icon);
                        new Thread(new ListenerIterator(service, service.current)).start();
                    }
                }

                synchronized (service.lock) {
                    // Cleared before the empty check, so listeners notified by notifyFinished see
                    // no current download.
                    service.current = null;
                }

                // If queue is empty, this round has finished - remove the notification,
                // inform the listeners and stop the service.
                if (service.queue.isEmpty()) {
                    service.notifyFinished();
                    service.stopSelf();
                }

                // Wait until retryAt has passed before the next download.
                while (service.retryAt > System.currentTimeMillis()) {
                    Thread.sleep(200);
                }
            }
        } catch (InterruptedException e) {
            // An interrupt anywhere in the loop, including inside fetchFile, lands here and marks
            // the stop.
            stopRequested = true;
        } finally {
            // Set before cleanup so that enqueue refuses new entries while this thread winds down.
            service.threadFinished = true;
        }

        synchronized (service.lock) {
            // Runs on every exit. current is non-null only if the loop was interrupted between
            // picking an entry and clearing it.
            if (stopRequested && service.current != null) {
                // Service was stopped - our current download was interrupted and
                // probably damaged. So try to remove file.
                if (service.current.outFile.exists()) {
                    try {
                        Log.w(TAG, "Trying to remove interrupted download: " + service.current.outFile.getAbsolutePath());
                        service.current.outFile.delete();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (!service.current.hidden) {
                        service.notificationManager.cancel(R.drawable.download_icon);
                        new Thread(new ListenerIterator(service, service.current)).start();
                    }
                }
            }
            service.current = null;
        }
    }

    /**
     * Streams entry.url into entry.outFile in 8 KiB chunks and returns true only when the stream
     * reaches its end. Any other exception is logged, the streams are closed, the partial file is
     * deleted and false is returned. InterruptedException is rethrown without that deletion,
     * leaving the cleanup to run.
     */
    private boolean fetchFile(DownloadCallback entry) throws InterruptedException {
        if (entry == null) {
            return false;
        }

        FileOutputStream out = null;
        BufferedInputStream in = null;
        HttpURLConnection urlConnection = null;

        try {
            Log.d(TAG, "Fetching data for " + entry);
            urlConnection = (HttpURLConnection) entry.url.openConnection();

            urlConnection.setDoInput(true);

            if (entry.auth != null) {
                // The user:password pair is Base64-encoded for HTTP Basic authorization.
                urlConnection.setRequestProperty("Authorization", "Basic " + Base64Encoder.encode(entry.auth));
            }

            // 5 s limits for connecting and for each read; a stalled server surfaces as an
            // exception and the download fails.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(5000);

            urlConnection.connect();
            // -1 when the server sends no Content-Length header.
            entry.size = urlConnection.getContentLength();

            // Some paranoia checks
            try {
                entry.outFile.getParentFile().mkdirs();
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Truncates any existing file at this path.
            out = new FileOutputStream(entry.outFile);

            // we use bufferSize bytes chunks
            final int bufferSize = 8192;
            byte[] buffer = new byte[bufferSize];
            in = new BufferedInputStream(urlConnection.getInputStream(), bufferSize);
            int currentChunkSize;
            long lastNotify = System.currentTimeMillis();
            int lastBytes = 0;

            // read returns -1 only at the end of the stream.
            while ((currentChunkSize = in.read(buffer)) >= 0) {
                // Checked once per chunk because requestStop does not break a blocking read.
                if (stopRequested)
                    throw new InterruptedException();

                out.write(buffer, 0, currentChunkSize);
                entry.bytesFetched += currentChunkSize;

                long nowMillis = System.currentTimeMillis();
                // Throttles updates to roughly two per second at most.
                if (nowMillis > lastNotify + 500) {
                    // The sample is bytes since the last update, per second. Example: 600000 bytes
                    // in 600 ms gives 1000000 B/s. With an old rate of 500000, the new rate is
                    // (1000000 + 4 * 500000) / 5 = 600000.
                    entry.rate = (int) ((entry.bytesFetched - lastBytes) * 1000L / (nowMillis - lastNotify) + entry.rate * 4) / 5;
                    lastNotify = nowMillis;
                    lastBytes = entry.bytesFetched;

                    // service.current is the same entry here. Example: 2048000 of 4096000 bytes at
                    // 204800 B/s reads "2000/4000kb (200kb/s): 10s left".
                    String sizes = (service.current.bytesFetched / 1024) + "/" + (service.current.size / 1024) + "kb (" + (service.current.rate / 1024) + "kb/s)";
                    // The remaining time is shown only when the size is known and the rate is
                    // non-zero, which also avoids dividing by zero.
                    if (service.current.size > 0 && service.current.rate > 0) {
                        sizes += ": " + ((service.current.size - service.current.bytesFetched) / service.current.rate) + "s left";
                    }

                    service.showNotification(entry.outFile.getName() +
                            (service.queue.size() > 0 ?
                                    " (" + service.queue.size() + " left)" : ""), sizes,
                            entry.bytesFetched, entry.size);
                    // Started on its own thread so the read loop does not wait for it.
                    new Thread(new QueueChangedNotifier(service, entry)).start();
                }

            }
            return true;

        } catch (InterruptedException e) {
            throw e;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
            }
            try {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            } catch (Exception e) {
            }
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
        // Reached only after a non-interrupt exception; it removes the partial file.
        try {
            if (entry.outFile.exists()) {
                Log.w(TAG, "Trying to remove damaged download: " + entry.outFile.getAbsolutePath());
                entry.outFile.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
