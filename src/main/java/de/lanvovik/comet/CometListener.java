/*
 * CometClient implements this: server key, unsubscribe by id, and sending requests.
 */
package de.lanvovik.comet;

public interface CometListener {
	public String getKey();

	public void unsubscribe(int subscriptionId);

	public void send(CometRequest request);
}
