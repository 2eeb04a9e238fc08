/*
 * Listens to a player's comet channel and passes each pushed message to the UI thread, where the
 * rating is updated. Plain responses are not handled.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class PlayerEventListener implements ResponseListener {
	final StatusUpdateRunnable host;
	
	PlayerEventListener(StatusUpdateRunnable host) {
		this.host = host;
	}
	
	@Override
	public final void onResponse(JsonItem response, boolean isDisconnecting) {
	}
	
	@Override
	public final void onMessage(JsonItem response) {
		// Views may be touched only on the UI thread, so the message is handed to a runnable
		// there.
		host.activity.runOnUiThread(new RatingUpdater(this, response));
	}
}
