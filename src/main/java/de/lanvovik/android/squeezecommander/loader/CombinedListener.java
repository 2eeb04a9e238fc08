package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.android.squeezecommander.cache.CacheListener;

/**
 * Combines callbacks from CombinedLoader's children into single notifications on the combined
 * loader.
 */
final class CombinedListener implements CacheListener {
    private CombinedLoader owner;

    CombinedListener(CombinedLoader combinedLoader) {
        this.owner = combinedLoader;
    }

    @Override
    public final void onStart() {
        this.owner.notifyLoaded();
    }

    /**
     * Reports a change only after every child has completed, then resets the count for the next
     * round. With five children, the fifth onComplete triggers it.
     */
    @Override
    public final void onComplete() {
        this.owner.finishedCount++;
        if (this.owner.finishedCount == this.owner.loaders.size()) {
            this.owner.finishedCount = 0;
            // the children refilled: the merged cursor finds its part afresh at the next move
            this.owner.queryCursor().moveToPosition(-1);
            this.owner.notifyChanged();
        }
    }

    @Override
    public final void onProgress(int i, int i2) {
        // Progress is reported as finished child loaders out of all child loaders.
        this.owner.notifyRangeChanged(this.owner.finishedCount, this.owner.loaders.size());
    }
}
