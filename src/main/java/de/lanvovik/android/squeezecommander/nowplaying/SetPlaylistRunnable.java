/*
 * Makes the given player current, scrolls to page 1 if asked, and redraws the players list so the
 * new selection shows.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

final class SetPlaylistRunnable
		implements Runnable {
	private MainActivity activity;
	private PlayerModel player;
	private boolean showAfterLoad;

	SetPlaylistRunnable(MainActivity activity, PlayerModel player, boolean showAfterLoad) {
		this.activity = activity;
		this.player = player;
		this.showAfterLoad = showAfterLoad;
	}

	@Override
	public final void run() {
		SqueezeCommander.setCurrentPlayer(this.player);
		// A null player is still set as current, but it never triggers the scroll.
		if (showAfterLoad && player != null) {
			this.activity.spanningLayout.scrollToPage(1);
		}
		this.activity.playersAdapter.notifyDataSetChanged();
	}
}
