/*
 * Posted by CacheBase.onProgress. On the app handler it passes the offset and total it captured to
 * onProgress of every registered listener, while holding the listeners lock. The values are fixed
 * when the Runnable is created, so a later packet cannot change what this run delivers.
 */
package de.lanvovik.android.squeezecommander.cache;

import java.util.Iterator;

final class ProgressNotifier implements Runnable {
    private CacheBase cache;
    private int progress;
    private int total;

    ProgressNotifier(CacheBase _cache, int _progress, int _total) {
        cache = _cache;
        progress = _progress;
        total = _total;
    }

    @Override
    public final void run() {
        synchronized (cache.listeners) {
            final Iterator iter = cache.listeners.iterator();
            while (iter.hasNext()) {
                CacheListener cacheListener = (CacheListener) iter.next();
                cacheListener.onProgress(progress, total);
            }
        }
    }
}
