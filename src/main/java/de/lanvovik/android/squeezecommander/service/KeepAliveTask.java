/*
 * Runs every 3 seconds from the service's keep-alive timer and sends a discovery packet on every
 * run while no server is current, otherwise on every fifth run, about every 15 seconds.
 */
package de.lanvovik.android.squeezecommander.service;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

import java.util.TimerTask;

final class KeepAliveTask extends TimerTask {

	private SqueezeService service;

	KeepAliveTask(SqueezeService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		if ((SqueezeCommander.getCurrentServer() == null) || (++service.keepAliveMisses >= 5)) {
			service.keepAliveMisses = 0;
			service.sendDiscoveryPacket();
		}
	}
}
