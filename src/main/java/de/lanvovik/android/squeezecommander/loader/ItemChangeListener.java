/*
 * Response listener that forwards every reply and message to whatever Subscription the
 * DirectLoader holds at that moment.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.json.model.JsonItem;

/** Hands the replies to a page request on to the DirectLoader's current subscription. */
final class ItemChangeListener implements ResponseListener {
    private final DirectLoader owner;

    ItemChangeListener(DirectLoader owner) {
        this.owner = owner;
    }

    @Override
    public void onResponse(JsonItem message, boolean success) {
        // The field is read once into a local, so a change to null between the check and the call
        // cannot throw.
        Subscription request = owner.request;
        if (request != null) {
            request.onResponse(message, success);
        }
    }

    @Override
    public void onMessage(JsonItem message) {
        Subscription request = owner.request;
        if (request != null) {
            request.onMessage(message);
        }
    }
}
