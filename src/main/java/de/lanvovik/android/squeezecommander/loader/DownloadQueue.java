/*
 * Process-wide holder of the download connector and the single download thread. getInstance
 * refreshes the connector's host, port, user and password from the settings on every call.
 * startLoad hands criteria to a running SongDownloader or starts a new one.
 */
package de.lanvovik.android.squeezecommander.loader;

import java.util.HashMap;

import android.content.Context;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.squeezer.SqueezeConnector;

/**
 * Queues download criteria (a track, a folder, a playlist or a browse filter) for one
 * SongDownloader thread, which is started again whenever it has ended.
 */
public final class DownloadQueue {
    private static DownloadQueue instance;

    final Context context;
    final AppSettings app;
    /** JSON-RPC connection to the server the downloads come from. */
    final SqueezeConnector preferences;
    private SongDownloader downloader;

    private DownloadQueue(Context context, AppSettings app) {
        this.context = context.getApplicationContext();
        this.app = app;
        this.preferences = new SqueezeConnector();
    }

    /** The connector follows the current server's address and credentials. */
    public static synchronized DownloadQueue getInstance(Context context, AppSettings app) {
        // A new queue is made when the settings object is a different instance, not merely when
        // its values differ.
        if (instance == null || instance.app != app) {
            instance = new DownloadQueue(context, app);
        }
        instance.preferences.setHost(app.getServerHost());
        instance.preferences.setPort(app.getServerPort());
        instance.preferences.setUser(app.getServerUser());
        instance.preferences.setPassword(app.getServerPassword());
        return instance;
    }

    public synchronized void startLoad(HashMap criteria) {
        // The method is synchronized, so two calls cannot both start a thread. Criteria are queued
        // before start, so a new thread has work when it begins.
        if (downloader == null || !downloader.isAlive()) {
            downloader = new SongDownloader(this);
            downloader.enqueue(criteria);
            downloader.start();
        } else {
            downloader.enqueue(criteria);
        }
    }
}
