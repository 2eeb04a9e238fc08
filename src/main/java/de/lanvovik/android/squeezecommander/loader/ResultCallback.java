/*
 * Registered for a PagedCursorLoader's query. Each item-loop packet becomes a ListMerger carrying
 * the position, total and loop, which is posted to the loader's handler so that merging runs on
 * that handler's thread. Header packets and disconnects are ignored.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.comet.CometCallback;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

/**
 * Callback that forwards received item loops to the loader's handler.
 * 
 */
final class ResultCallback implements CometCallback {

  final PagedCursorLoader loader;

  ResultCallback(PagedCursorLoader owner) {
    this.loader = owner;
  }

  @Override
  public final void onDisconnect() {
    // Ignored
  }

  @Override
  public final void onPacket(final int position, final int total, final JsonArray loop) {
    loader.handler.post(new ListMerger(this, total, loop, position));
  }

  @Override
  public final void onPacket(int position, int total, JsonItem header) {
    // Ignored
  }
}
