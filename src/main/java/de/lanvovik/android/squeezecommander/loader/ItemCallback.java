/*
 * Forwards response and message callbacks unchanged to the owning PagedCursorLoader's
 * remoteLoader, which does the actual handling of item replies.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class ItemCallback implements ResponseListener {

  private PagedCursorLoader owner;
  
  ItemCallback(PagedCursorLoader owner) {
    this.owner = owner;
  }
  
  @Override
  public final void onResponse(JsonItem data, boolean b_ok) {
    owner.remoteLoader.onResponse(data, b_ok);
  }

  @Override
  public final void onMessage(JsonItem item) {
    owner.remoteLoader.onMessage(item);
  }
}
