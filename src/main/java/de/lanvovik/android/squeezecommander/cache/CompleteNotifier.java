/*
 * Runs on the app handler after a load finishes. It sets the cache's progress to 100 and calls
 * onComplete on every registered listener while holding the listeners lock, so addListener and
 * removeListener wait until the fan-out ends.
 */
package de.lanvovik.android.squeezecommander.cache;

import java.util.Iterator;

final class CompleteNotifier implements Runnable {
    private CacheBase cache;

    CompleteNotifier(CacheBase _cache) {
        cache = _cache;
    }

    @Override
    public final void run() {
        cache.progress = 100;
        synchronized (cache.listeners) {
            final Iterator iter = cache.listeners.iterator();
            while (iter.hasNext()) {
                CacheListener cacheListener = (CacheListener) iter.next();
                cacheListener.onComplete();
            }
        }
    }
}
