/*
 * Timer task that runs processPendingNotifications on the tick timer's own thread rather than the
 * main thread.
 */
package de.lanvovik.android.squeezecommander.service;

import java.util.TimerTask;

final class ServiceTickTask extends TimerTask {
	private SqueezeService service;

	ServiceTickTask(SqueezeService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		service.processPendingNotifications();
	}
}
