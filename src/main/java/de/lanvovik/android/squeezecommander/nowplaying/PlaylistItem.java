package de.lanvovik.android.squeezecommander.nowplaying;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/**
 * Wraps a {@link PlayerModel} together with its controller
 *
 */
public final class PlaylistItem {
	private NowPlayingController controller;
	/**
	 * Package-private so list code can reach the wrapped player.
	 */
	PlayerModel item;
	
	public PlaylistItem(NowPlayingController controller, PlayerModel item) {
		this.controller = controller;
		this.item = item;
	}
}
