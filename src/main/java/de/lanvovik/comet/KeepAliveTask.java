/*
 * Timer task whose every run calls the client's retry method, so each scheduled run triggers one
 * retry.
 */
package de.lanvovik.comet;

import java.util.TimerTask;

/** Timer task that lets the client retry. */

final class KeepAliveTask extends TimerTask {
	private CometClient client;
	
	KeepAliveTask(CometClient client)
	{
		this.client = client;
	}

	@Override
	public final void run() {
		client.retry();
	}
}
