/*
 * Timer task that hands each tick to the UI thread as a ProgressRunnable, because views must be
 * updated there.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import java.util.TimerTask;

final class ProgressTimerTask
		extends TimerTask {

	private MainActivity activity;

	ProgressTimerTask(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.runOnUiThread(new ProgressRunnable(this.activity));
	}
}
