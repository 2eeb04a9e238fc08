/*
 * Wraps a Subscription as a ResponseListener. Responses pass straight through. Each message is
 * passed on, and then, unless the subscription reports isDone, subscribeWith is called so the
 * client subscribes it again on the same channel.
 */
package de.lanvovik.comet;

import de.lanvovik.format.json.model.JsonItem;

/** Listener forwarding to a subscription, resubscribing it while it is not done. */

final class DelegatingListener implements ResponseListener {
	/** Delegated subscription. */
	private final Subscription delegate;

	/** Server command channel ID. */
	private final String channel;
	private CometClient client;

	DelegatingListener(CometClient client, Subscription delegate, String channel) {
		this.client = client;
		this.delegate = delegate;
		this.channel = channel;
	}

	@Override
	public final void onResponse(JsonItem message, boolean successful) {
		delegate.onResponse(message, successful);
	}

	@Override
	public final void onMessage(JsonItem message) {
		delegate.onMessage(message);
		if (!delegate.isDone()) {
			client.subscribeWith(delegate, channel);
		}
	}
}
