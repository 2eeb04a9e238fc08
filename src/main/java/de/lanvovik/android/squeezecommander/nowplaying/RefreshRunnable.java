/*
 * Rebuilds all lists of the players adapter and then refreshes the activity, in that order.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

final class RefreshRunnable
		implements Runnable {

	private MainActivity activity;

	RefreshRunnable(MainActivity activity) {
		this.activity = activity;
	}

	public void run() {
		this.activity.playersAdapter.reinitAllLists();
		this.activity.refresh();
	}
}
