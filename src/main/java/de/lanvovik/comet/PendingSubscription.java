/*
 * One registered reply handler, matched by channel or nonzero id; oneShot entries are removed
 * after their first data message.
 */
package de.lanvovik.comet;

final class PendingSubscription {
	String channel;
	int id;
	boolean oneShot;
	ResponseListener handler;

	public PendingSubscription(String subscription, int id, boolean oneShot, ResponseListener handler) {
		this.channel = subscription;
		this.id = id;
		this.oneShot = oneShot;
		this.handler = handler;
	}
}
