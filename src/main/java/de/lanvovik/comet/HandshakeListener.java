/*
 * Reacts to the handshake reply. When the message's own "successful" flag is true, it resets the
 * session, stores the server's clientId and builds the slim request path from it. It takes the
 * retry interval from any advice, sets state 3, and registers the connect and subscribe handlers.
 * It then raises the socket read timeout to 90 s and queues one HTTP request that both connects
 * with streaming and subscribes to every channel under the client ID. The handshake listener is
 * removed whatever the outcome.
 */
package de.lanvovik.comet;

import de.lanvovik.format.TextFormatter;
import de.lanvovik.format.json.model.JsonItem;
import java.net.SocketException;

/** Listener subscribed to "/meta/handshake". */
final class HandshakeListener implements ResponseListener {
	private CometClient client;

	HandshakeListener(CometClient client) {
		this.client = client;
	}

	@Override
	public final void onMessage(JsonItem message) {
	}

	@Override
	public final void onResponse(JsonItem message, boolean success) {
		if (message.getBoolean("successful")) {
			// Reset session ID, and read ID provided by the server
			client.resetSession();
			client.clientId = message.getString("clientId");
			// Prepare slim message send for requests
			client.serverAddress = TextFormatter.format("/%s/slim/request", client.clientId);
			// read reconnect advice
			JsonItem advice = message.getObject("advice");
			if (advice != null) {
				client.retryDelay = advice.getInt("interval", 5000);
			}
			client.state = 3;
			// now connect
			client.sendMeta("/meta/connect", client.connectHandler);
			client.sendMeta("/meta/subscribe", client.disconnectHandler);
			try {
				client.socket.setSoTimeout(90000);
			}
			catch (SocketException ex) {
				ex.printStackTrace();
			}
			
			client.outbox.add(client.buildHttpRequest(TextFormatter.format(
					"[{\"clientId\":\"%s\",\"connectionType\":\"streaming\",\"channel\":\"/meta/connect\"},{\"clientId\":\"%s\",\"subscription\":\"/%s/**\",\"channel\":\"/meta/subscribe\"}]",
					client.clientId, client.clientId, client.clientId)));
		}
		client.removeByChannel("/meta/handshake");
	}
}
