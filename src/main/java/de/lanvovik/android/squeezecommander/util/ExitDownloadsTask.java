/*
 * Timer task that calls System.exit(0) when it fires. Once scheduled, it ends the app unless the
 * timer is cancelled first.
 */
package de.lanvovik.android.squeezecommander.util;

import java.util.TimerTask;

final class ExitDownloadsTask extends TimerTask {

	private ExitDownloadsClickListener owner;
	
	ExitDownloadsTask(ExitDownloadsClickListener owner) {
		this.owner = owner;
	}
	
	@Override
	public final void run() {
		// Ends the whole process, not just an activity.
		System.exit(0);
	}

}
