/*
 * Sends a previous-track command to the current player only, never to each member of its sync
 * group. Nothing happens when no player is current.
 */
package de.lanvovik.android.squeezecommander.views;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/** Previous track on the current player; synced players follow it. */
final class PrevClickListener implements View.OnClickListener {
	private DefaultControls controls;

	PrevClickListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final void onClick(View v) {
		PlayerModel player = SqueezeCommander.getCurrentPlayer();
		if (player != null) {
			player.sendPrevious();
		}
	}
}
