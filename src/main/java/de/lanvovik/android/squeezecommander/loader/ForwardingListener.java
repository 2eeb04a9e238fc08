package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.android.squeezecommander.cache.CacheListener;

/**
 * Passes each child callback, including its progress range, unchanged to the owning
 * CacheCursorLoader.
 */
final class ForwardingListener implements CacheListener {
    /**
     * The single loader every callback goes to, fixed at construction.
     */
    private CacheCursorLoader owner;

    ForwardingListener(CacheCursorLoader playlistCursorLoader) {
        this.owner = playlistCursorLoader;
    }

    @Override
    public final void onStart() {
        this.owner.notifyLoaded();
    }

    @Override
    public final void onComplete() {
        // Completion becomes the owner's full change notification, while onStart maps to
        // notifyLoaded, so the owner hears the child's events one for one.
        this.owner.notifyChanged();
    }

    @Override
    public final void onProgress(int i, int i2) {
        this.owner.notifyRangeChanged(i, i2);
    }
}
