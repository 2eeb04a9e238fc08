/*
 * Subscription request on /slim/subscribe; the player id fills defaultPath, and id becomes the
 * subscribe tag.
 */
package de.lanvovik.comet;

public final class SubscribeRequest extends CometRequest {
	public SubscribeRequest(String suffix, String playerId, int id, ResponseListener handler, String... fragments) {
		super(suffix, "/slim/subscribe", playerId, id, false, handler, fragments);
	}
}
