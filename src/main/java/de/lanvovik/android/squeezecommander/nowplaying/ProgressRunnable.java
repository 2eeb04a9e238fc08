/*
 * Updates the activity's progress on each run, but skips it while firstRun is set (no song, player
 * off, or mode not 0).
 */
package de.lanvovik.android.squeezecommander.nowplaying;

final class ProgressRunnable
		implements Runnable {

	private MainActivity activity;

	ProgressRunnable(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		if (!this.activity.firstRun) {
			this.activity.updateProgress();
		}
	}
}
