package de.lanvovik.android.squeezecommander.nowplaying;

import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Wraps a {@link ServerModel} as an entry of the players list
 *
 */
public final class PlayerItem {
	private NowPlayingController controller;
	/**
	 * Package-private so the players list click handling can reach the wrapped server.
	 */
	ServerModel item;
	
	public PlayerItem(NowPlayingController controller, ServerModel item) {
		this.controller = controller;
		this.item = item;
	}
}
