/*
 * Timer task that terminates the whole process with exit status 0, ending all threads.
 */
package de.lanvovik.android.squeezecommander.util;

import java.util.TimerTask;

final class ExitTask extends TimerTask {

	private ExitNotificationClickListener owner;

	ExitTask(ExitNotificationClickListener owner) {
		this.owner = owner;
	}

	@Override
	public void run() {
		System.exit(0);
	}
}
