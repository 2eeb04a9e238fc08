/*
 * Background service that owns the download queue and one DownloadThread, which takes entries from
 * it one at a time. Requests arrive as start intents, or as a cancel-all flag, and enqueue
 * deduplicates them by output file. Progress goes to an ongoing notification and to the static
 * listener list. The shared lock guards current, which the thread sets and clears while the UI and
 * enqueue read it; the queue is a thread-safe LinkedBlockingQueue. The thread takes the wake and
 * Wi-Fi locks when a download starts, and they are released when the queue empties, on cancel-all,
 * or on destroy.
 */
package de.lanvovik.android.squeezecommander.downloads;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;
import android.widget.RemoteViews;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.service.SqueezeService;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Service which downloads queued files one after another and shows the
 * progress of the current download in a notification.
 */
public class DownloadService extends Service {

    /**
     * Static, so activities can register before binding; FinishNotifier iterates it on its own
     * thread.
     */
    static ArrayList<DownloadTask> listeners = new ArrayList<DownloadTask>();

    /**
     * Reported by isRunning; it is true from onCreate until onDestroy.
     */
    private static boolean running = false;
    NotificationManager notificationManager;
    DownloadCallback current;
    /* Power API */
    PowerManager.WakeLock wakeLock;
    private final IBinder binder = new DownloadBinder(this);
    private DownloadThread downloadThread = new DownloadThread(this);
    LinkedBlockingQueue queue = new LinkedBlockingQueue();
    /**
     * Set by the thread when its run method exits and reset when it starts; enqueue drops requests
     * while it is true.
     */
    boolean threadFinished = false;
    WifiManager.WifiLock wifiLock;
    /**
     * Epoch milliseconds before which the thread waits after each download; 0 means no wait.
     */
    long retryAt = 0;

    /**
     * Guards current. getCurrent, enqueue and the thread's set and clear all synchronize on it.
     */
    Object lock = new Object();

    private static final String TAG = "DownloadService";

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
        if (intent != null) {
            // Cancel-all requests skip the download extras entirely.
            if (intent.getBooleanExtra("DownloadService_CancelAll", false)) {
                cancelAll();
                return;
            }
            URL url;
            try {
                String uurl = intent.getStringExtra("DownloadService_URL");
                url = new URL(uurl);
                String outFilename = intent.getStringExtra("DownloadService_OutFile");
                String credUser = intent.getStringExtra("DownloadService_CredUser");
                String credPass = intent.getStringExtra("DownloadService_CredPass");
                String tag = intent.getStringExtra("DownloadService_Tag");
                boolean register = intent.getBooleanExtra("DownloadService_RegisterMedia", false);
                boolean hidden = intent.getBooleanExtra("DownloadService_Hidden", false);
                File outFile = new File(outFilename);
                // The credentials are joined as user:password for Basic authorization.
                enqueue(url, credUser + ":" + credPass, outFile, tag, register, hidden);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (pm != null) {
            this.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, DownloadService.class.getSimpleName());
        }
        WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            this.wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL, DownloadService.class.getSimpleName());
        }

        // The thread starts polling right away, before any request exists, and sleeps 250 ms
        // between empty polls.
        downloadThread.start();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        notificationManager.cancel(R.drawable.download_icon);
        try {
            if (wakeLock != null && wakeLock.isHeld())
                wakeLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (wifiLock != null && wifiLock.isHeld())
                wifiLock.release();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // requestStop only sets a flag and interrupts, so the thread may still be finishing after
        // the reference is dropped.
        if (downloadThread != null && downloadThread.isAlive())
            downloadThread.requestStop();

        downloadThread = null;

        running = false;
        // Wi-Fi is switched off only if the setting asks for it, SqueezeService is not running,
        // and Wi-Fi is currently on.
        if (SqueezeCommander.getSettings().shouldDisableWifiOnExit()) {
            // Turn Wifi off again, unless the SqueezeService is still running.
            if (!SqueezeService.isRunning()) {
                WifiManager wifiManager = (WifiManager) getSystemService(Context.WIFI_SERVICE);
                if (wifiManager != null) {
                    boolean enabled = wifiManager.isWifiEnabled();
                    Log.d(TAG, "setWifiEnabled, cur=" + enabled + ", target=false");
                    if (enabled)
                        wifiManager.setWifiEnabled(false);
                }
            } else {
                Log.d(TAG, "SqueezeService is still running - do not disable Wifi!");
            }
        }
    }

    final void showNotification(String entryName, String message, int progress, int target) {
        Notification n = new Notification(R.drawable.download_icon, entryName,
                System.currentTimeMillis());
        RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.notification_download);
        contentView.setTextViewText(R.id.name, entryName);
        contentView.setTextViewText(R.id.progresstext, message);
        // The bar is not indeterminate, so it shows progress out of target directly: 0 of 100 at
        // the start, then bytes fetched out of size.
        contentView.setProgressBar(R.id.progressbar, target, progress, false);

        n.contentView = contentView;
        Intent i = new Intent(this, DownloadActivity.class);
        n.contentIntent = PendingIntent.getActivity(this, 0, i, 0);
        // A tap opens DownloadActivity, and FLAG_ONGOING_EVENT stops the user from clearing the
        // notification.
        n.flags |= Notification.FLAG_ONGOING_EVENT;

        // The icon resource id doubles as the notification id, so each call replaces the single
        // notification and cancel uses the same id.
        notificationManager.notify(R.drawable.download_icon, n);
    }

    protected final void cancelAll() {
        // Pending entries are cleared first so a running thread cannot pick another one. The
        // thread is then stopped, the locks are released, listeners are told, and the service
        // stops.
        queue.clear();
        if (downloadThread != null && downloadThread.isAlive())
            downloadThread.requestStop();
        notifyFinished();
        stopSelf();
    }

    public final DownloadCallback getCurrent() {
        synchronized (lock) {
            return current;
        }
    }


    public final LinkedBlockingQueue getQueueCopy() {
        // Returns a snapshot for the UI, so iterating it is not affected by the thread polling the
        // live queue.
        LinkedBlockingQueue copy = new LinkedBlockingQueue();
        copy.addAll(queue);
        return copy;
    }

    /**
     * Blocks the caller, polling every 250 ms, until the old thread has exited, so the old and new
     * threads do not take from the queue at the same time. On exit the old thread deletes its
     * partial file. If the wait is interrupted, a new thread starts anyway.
     */
    private void restartThread() {
        if (downloadThread != null && downloadThread.isAlive()) {
            downloadThread.requestStop();
            try {
                while (downloadThread.isAlive()) {
                    Thread.sleep(250);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        downloadThread = new DownloadThread(this);
        downloadThread.start();
    }

    protected final void cancelDownload(DownloadCallback entry) {
        if (entry == null) {
            return;
        }
        // For the current entry, the restart interrupts the download, the partial file is deleted,
        // and the next queued entry starts. Any other entry is just removed from the queue; an
        // entry that is not queued is a no-op.
        if (current == entry) {
            // Remove by killing thread and restarting it
            restartThread();
        } else {
            queue.remove(entry);
        }
    }

    /**
     * Deduplicates by output file. Example: queuing a.mp3 from URL X while X is already queued for
     * it changes nothing. Queuing it from URL Y drops the X entry and appends Y. If a.mp3 is being
     * downloaded from X at that moment, that download is aborted first.
     */
    private void enqueue(URL url, String auth, File outFile, String tag, boolean register, boolean hidden) {
        if (threadFinished || url == null || outFile == null) {
            return;
        }

        // getParentFile is null for a bare file name, so outFile must include a directory.
        if (!outFile.getParentFile().exists()) {
            outFile.getParentFile().mkdirs();
        }


        synchronized (lock) {
            if (current != null && outFile.equals(current.outFile) && !url.equals(current.url)) {
                // Remove by killing thread and restarting it; the new request is queued below
                restartThread();
            }
            for (Iterator<DownloadCallback> it = queue.iterator(); it.hasNext(); ) {
                DownloadCallback entry = it.next();
                if (outFile.equals(entry.outFile)) {
                    if (url.equals(entry.url)) {
                        // Already added with the same URL, so no-op
                        return;
                    }
                    it.remove();
                }
            }
            // Checked again inside the lock, after any restart, before the new entry is appended
            // to the tail.
            if (!threadFinished) {
                queue.add(new DownloadCallback(this, url, auth, outFile, tag, register, hidden));
            }
        }
    }

    public static void addListener(DownloadTask listener) {
        // Duplicates are detected with equals, so registering the same activity twice keeps a
        // single entry.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    final void notifyFinished() {
        notificationManager.cancel(R.drawable.download_icon);
        if (wakeLock != null && wakeLock.isHeld())
            wakeLock.release();
        if (wifiLock != null && wifiLock.isHeld())
            wifiLock.release();

        // Call notifier callbacks
        new Thread(new FinishNotifier(this)).start();
    }

    public static boolean isRunning() {
        return running;
    }
}
