/*
 * Base for the row sources behind list adapters. Subclasses supply the rows, and the notify
 * methods pass events to the one registered listener, doing nothing while none is set. The
 * defaults describe a finished, unfiltered list with no sections, index column or window id, and
 * start and stop do nothing.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;
import android.widget.SectionIndexer;

import de.lanvovik.android.squeezecommander.cache.CacheListener;

/**
 * A source of rows for a list adapter. It reports to one CacheListener, the adapter: onStart when
 * loading begins, onProgress with the rows loaded and the total, onComplete when it is done.
 */
public abstract class AbstractLoader {
    protected final Handler handler;
    /**
     * A later setListener replaces the earlier listener, so only one is ever told.
     */
    protected CacheListener listener;
    /** Rows beyond this many are not shown. */
    protected int maxCount = Integer.MAX_VALUE;
    /** Set to have the cache ignored and deleted on the next load. */
    protected boolean active;
    /** A status or error text from the server, shown above the list. */
    protected String name;

    public AbstractLoader(Handler handler) {
        this.handler = handler;
    }

    public void setListener(CacheListener listener) {
        this.listener = listener;
    }

    public abstract Object getItem(int position);

    public abstract int getItemCount();

    public int getPosition() {
        // By default the position is the item count, which is the end of the list.
        return getItemCount();
    }

    public SectionIndexer getSectionIndexer() {
        return null;
    }

    public void start() {
    }

    public void stop() {
    }

    public void notifyRangeChanged(int loaded, int total) {
        if (listener != null) {
            listener.onProgress(loaded, total);
        }
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Reports onStart to the listener. It is package-private, so only loaders in this package call
     * it.
     */
    void notifyLoaded() {
        if (listener != null) {
            listener.onStart();
        }
    }

    public boolean isComplete() {
        return true;
    }

    public String getName() {
        return name;
    }

    public String getWindowId() {
        return null;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public boolean requiresFilter() {
        return false;
    }

    public String getIndexColumn() {
        return null;
    }
}
