/*
 * Takes the server's reply to the one-row probe a DirectLoader sends, stores its lastChanged value
 * on that loader, and leaves the comparison with the cache to CacheCheckRunnable on the main
 * thread.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItemHelper;
import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

/**
 * The reply to the one-row probe that a DirectLoader sends while it reads its cache: the server's
 * lastChanged, checked against the cache on the main thread.
 */
final class LastChangedListener implements ResponseListener {
    final DirectLoader owner;

    LastChangedListener(DirectLoader owner) {
        this.owner = owner;
    }

    /**
     * Nothing happens here; only onMessage carries the timestamp.
     */
    @Override
    public void onResponse(JsonItem message, boolean success) {
    }

    @Override
    public void onMessage(JsonItem message) {
        // The value is written before the runnable is posted, so CacheCheckRunnable already sees
        // it.
        owner.cacheTimestamp = MenuItemHelper.getLong(message, new String[]{"lastChanged"});
        SqueezeCommander.postToMainThread(new CacheCheckRunnable(this));
    }
}
