/*
 * Click handler that opens the settings of one player, using the activity of the
 * NowPlayingController row it was built with as context.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Helper;

final class PlayerSettingsClickListener implements View.OnClickListener {
	private NowPlayingController row;
	/**
	 * Fixed at construction, so a row showing a different player needs a new listener.
	 */
	private PlayerModel player;

	PlayerSettingsClickListener(NowPlayingController row, PlayerModel player) {
		this.row = row;
		this.player = player;
	}

	@Override
	public final void onClick(View v) {
		// Opens the dialog for the player bound at construction, not for the clicked view.
		Helper.openPlayerSettings(row.activity, player);
	}
}
