/*
 * Posted when a listener attaches during a load: it calls onStart, then onProgress with the stored
 * percent over a total of 100.
 */
package de.lanvovik.android.squeezecommander.cache;

final class StartAndProgressOnAttach implements Runnable {
    private CacheBase cache;

    StartAndProgressOnAttach(CacheBase cacheBase) {
        cache = cacheBase;
    }

    @Override
    public final void run() {
        cache.onStart();
        cache.onProgress(cache.progress, 100);
    }
}
