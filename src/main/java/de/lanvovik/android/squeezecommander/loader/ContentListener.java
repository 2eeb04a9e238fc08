/*
 * Comet callback for a DirectLoader's paged query. Each page is handled on the loader's handler.
 * It replaces the current response and total, is parsed, and has its new loop items appended. Then
 * the listener hears the progress, and the loader is asked for the first row still missing.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.comet.CometCallback;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

/**
 * Receives each page of a DirectLoader's query: the rows are added on the loader's handler thread,
 * the listener hears the progress, and the next missing page is asked for.
 */
final class ContentListener implements CometCallback {
    private final DirectLoader owner;

    ContentListener(DirectLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onDisconnect() {
    }

    @Override
    public void onPacket(final int position, final int total, final JsonItem response) {
        // The work runs on the loader's handler instead of the thread that delivered the packet.
        owner.handler.post(new Runnable() {
            public void run() {
                owner.currentItem = response;
                owner.totalCount = total;
                owner.parseResponse(response);
                JsonArray loop = response.getArray(owner.loopKey);
                if (loop != null) {
                    synchronized (owner.items) {
                        // a page that is already there is not added again
                        for (int i = owner.items.size() - position; i < loop.size(); i++) {
                            JsonItem item = loop.getItem(i);
                            if (i >= 0 && item != null) {
                                owner.showResult(item);
                                owner.items.add(item);
                            }
                        }
                    }
                }
                owner.notifyRangeChanged(owner.items.size(), owner.getItemCount());
                owner.itemAt(owner.findFirstMissing());
            }
        });
    }

    /**
     * Pages delivered as a bare array are ignored.
     */
    @Override
    public void onPacket(int position, int total, JsonArray loop) {
    }
}
