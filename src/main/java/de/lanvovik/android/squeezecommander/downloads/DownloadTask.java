/*
 * Callbacks that DownloadService threads send to registered listeners.
 */
package de.lanvovik.android.squeezecommander.downloads;

/**
 * Callback class for DownloadService
 */
public interface DownloadTask {

    void onUpdate();

    void onFinish();

    void onQueueChanged();
}
