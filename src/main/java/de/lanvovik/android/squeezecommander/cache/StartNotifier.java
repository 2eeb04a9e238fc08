/*
 * Posted by CacheBase.onStart; it resets the cache's progress to 0 and calls onStart on every
 * registered listener while holding the listeners lock.
 */
package de.lanvovik.android.squeezecommander.cache;

import java.util.Iterator;

final class StartNotifier implements Runnable {
    private CacheBase cache;

    StartNotifier(CacheBase _cache) {
        cache = _cache;
    }

    @Override
    public final void run() {
        cache.progress = 0;
        synchronized (cache.listeners) {
            final Iterator iter = cache.listeners.iterator();
            while (iter.hasNext()) {
                CacheListener cacheListener = (CacheListener) iter.next();
                cacheListener.onStart();
            }
        }
    }
}
