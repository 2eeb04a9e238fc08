/*
 * On a subscribe reply whose own "successful" flag is true, replaces any running SecondaryThread
 * with a freshly started one, sets state 5 and, if an event listener is set, tells it the server
 * is connected. The subscribe listener is always removed afterwards.
 */
package de.lanvovik.comet;

import de.lanvovik.format.json.model.JsonItem;

/** Listener subscribed to "/meta/subscribe". */

final class SubscribeListener implements ResponseListener {
	private CometClient client;

	SubscribeListener(CometClient client) {
		this.client = client;
	}

	@Override
	public final void onMessage(JsonItem message) {
	}

	@Override
	public final void onResponse(JsonItem message, boolean success) {
		if (message.getBoolean("successful")) {
            // Shut down the previous writer thread if necessary.
            if (client.writer != null) {
                client.writer.shutdown();
                client.writer = null;
            }
    		// Create new writer thread.
    		client.writer = new SecondaryThread(client);
    		client.writer.start();
    		client.state = 5;
    		if(client.eventListener!=null) {
    			client.eventListener.onConnected(client.server);
    		}
		}
		client.removeByChannel("/meta/subscribe");
	}
}
