/*
 * Builds an item list from a server response already in hand. The total comes from count, the
 * title from window.textarea and the items from the array under loopKey. Nothing is fetched, so
 * start and stop are empty.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;
import android.util.Log;

import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

public final class ResultLoader extends ItemListLoader {
    public ResultLoader(Handler handler, JsonItem jsonItem, String countKey, String loopKey) {
        super(handler, countKey, loopKey);
        this.currentItem = jsonItem;
        this.totalCount = this.currentItem.getInt("count");
        JsonItem window = this.currentItem.getObject("window");
        if (window != null && window.has("textarea")) {
            this.name = window.getString("textarea");
            Log.d("AbstractDirectLoader", "Found textarea: " + this.name);
        }
        JsonArray entries = this.currentItem.getArray(this.loopKey);
        if (entries != null) {
            for (int i = 0; i < entries.length(); i++) {
                JsonItem entry = entries.getObject(i);
                // Null and empty entries are skipped, so items may end up fewer than totalCount.
                if (entry != null && entry.length() > 0) {
                    Log.d("AbstractDirectLoader", "Adding values for idx " + i + ": " + entry);
                    synchronized (this.items) {
                        this.items.add(entry);
                    }
                }
            }
        }
        // Listeners hear about the built items at once, since no loading follows.
        notifyRangeChanged(this.items.size(), getItemCount());
        if (isComplete()) {
            notifyChanged();
        }
    }

    @Override
    public final void start() {
    }

    @Override
    public final void stop() {
    }
}
