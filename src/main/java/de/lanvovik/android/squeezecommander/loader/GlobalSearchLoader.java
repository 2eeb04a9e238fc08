package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;

import de.lanvovik.comet.CometListener;
import de.lanvovik.common.ArrayUtils;

/** Loader for global search results.
 * 
 *
 */
public final class GlobalSearchLoader extends DirectLoader implements FilterableLoader {

  private String filter;

  public GlobalSearchLoader(Handler handler, CometListener c) {
    super(handler, c, new String[]{"globalsearch", "items"},
            new String[]{"menu:globalsearch"}, "item_loop", "count");
  }

  /**
   * Under 3 characters, loading stops. For example, "ab" stops and "abc" queries.
   */
  @Override
  public final void setFilter(String filter) {
    this.filter=filter;
    if (this.filter == null || this.filter.length() < 3) {
      stop();
    } else {
      clearAll();
      start();
    }
  }

  // Adds the search term to the keys once it has at least 3 characters
  @Override
  protected final String[] getCacheKeys() {
    return filter!= null && filter.length() >= 3 ?
            ArrayUtils.concat(super.getCacheKeys(), new String[]{ "search:" + filter }) :
            super.getCacheKeys();
  }

  // Loading needs a search term of at least 3 characters
  @Override
  public final boolean requiresFilter() {
    boolean b_requiresFilter = filter==null || filter.length() < 3 || super.requiresFilter();
    return b_requiresFilter;
  }
  

  @Override
  public final void start() {
    // Ignored until the filter has at least 3 characters.
    if (!requiresFilter()) {
      super.start();
    }
  }

}
