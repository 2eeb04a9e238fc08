/*
 * Cursor loader backed by a CacheBase. Counts and cursors come straight from the cache, and start
 * and stop attach and detach a listener that forwards cache events. It always asks for a filter.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.database.Cursor;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.cache.CacheBase;
import de.lanvovik.android.squeezecommander.cache.CacheListener;

/**
 * Rows come from a CacheBase rather than the network. With a null cache, the count is 0.
 */
public final class CacheCursorLoader extends CursorLoader {

  private CacheBase cache;
  /**
   * A single instance, so stop() removes the same listener that start() added.
   */
  private CacheListener listener = new ForwardingListener(this);

  public CacheCursorLoader(Handler handler, CacheBase cache, String indexColumn) {
    super(handler);
    this.cache = cache;
    setIndexColumn(indexColumn);
  }

  @Override
  public final boolean requiresFilter() {
    return true;
  }


  @Override
  public final int countRows() {
    // The row count is the cache's current count, or 0 without a cache.
    return getItemCount();
  }

  @Override
  public final int getItemCount() {
    return cache != null ? cache.getCount() : 0;
  }

  @Override
  public final Cursor queryCursor() {
    // Without a cache there is no cursor, and callers get null.
    return cache != null ? cache.query() : null;
  }

  @Override
  public final void start() {
    super.start();
    if (cache != null) {
      // A dirty cache is rebuilt and refreshed before the listener is registered.
      if (cache.isDirty()) {
        cache.rebuild();
        cache.refresh();
      }
      cache.addListener(listener);
    }
  }

  @Override
  public final void stop() {
    super.stop();
    if (cache != null) {
      cache.removeListener(listener);
    }
  }

}
