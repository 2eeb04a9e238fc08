/*
 * Events of a cache load, in order: start, then progress per packet, then complete.
 */
package de.lanvovik.android.squeezecommander.cache;

public interface CacheListener {
    void onStart();
    void onProgress(int progress, int total);
    void onComplete();
}
