/*
 * Runnable that tells the activity's players adapter its data changed, so views bound to it
 * redraw.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

final class AdapterRefreshRunnable
		implements Runnable {

	private MainActivity activity;

	AdapterRefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.playersAdapter.notifyDataSetChanged();
	}
}
