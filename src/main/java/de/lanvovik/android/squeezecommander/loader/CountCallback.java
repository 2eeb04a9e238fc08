/*
 * Handles the reply to a PagedCursorLoader's count query. It reads the "count" field, stores the
 * capped value in the loader's cachedCount and posts a RefreshRunnable to the main thread;
 * onResponse does nothing.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItemHelper;
import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class CountCallback implements ResponseListener {

  final PagedCursorLoader owner;

  CountCallback(PagedCursorLoader owner) {
    this.owner = owner;
  }

  @Override
  public final void onResponse(JsonItem request, boolean b_ok) {
  }

  @Override
  public final void onMessage(JsonItem item) {
    String[] keys = new String[]{"count"};
    int count = MenuItemHelper.getInt(item, keys);
    // Capped at maxCount: a reported count of 500 with a maxCount of 200 stores 200.
    owner.cachedCount = Math.min(count, owner.maxCount);
    SqueezeCommander.postToMainThread(new RefreshRunnable(this));
  }
}
