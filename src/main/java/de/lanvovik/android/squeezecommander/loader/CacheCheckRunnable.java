/*
 * Runnable that, when run, makes the owning loader of the given LastChangedListener check its
 * cache timestamp through validateCache.
 */
package de.lanvovik.android.squeezecommander.loader;

final class CacheCheckRunnable implements Runnable {
    private LastChangedListener loader;

    CacheCheckRunnable(LastChangedListener lastChangedListener) {
        this.loader = lastChangedListener;
    }

    @Override
    public final void run() {
        this.loader.owner.validateCache();
    }
}
