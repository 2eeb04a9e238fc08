/*
 * Posted when a listener attaches while no load is running; it reports the finished state through
 * the cache's onComplete.
 */
package de.lanvovik.android.squeezecommander.cache;

final class CompleteOnAttach implements Runnable {
    private CacheBase cache;

    CompleteOnAttach(CacheBase cacheBase) {
        cache = cacheBase;
    }

    @Override
    public final void run() {
        cache.onComplete();
    }
}
