/*
 * Handles the "/meta/connect" reply: it reads the message's own "successful" flag, ignoring the
 * success argument, and sets client state 4 if it is true; the connect listener is then always
 * removed.
 */
package de.lanvovik.comet;

import de.lanvovik.format.json.model.JsonItem;

/** Listener subscribed to "/meta/connect". */
final class ConnectListener implements ResponseListener {
	private CometClient client;

	ConnectListener(CometClient client) {
		this.client = client;
	}

	@Override
	public final void onMessage(JsonItem message) {
	}

	@Override
	public final void onResponse(JsonItem message, boolean success) {
		if (message.getBoolean("successful")) {
			client.state = 4;
		}
		client.removeByChannel("/meta/connect");
	}
}
