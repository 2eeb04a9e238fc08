/*
 * Click handler for the play/pause toggle. It reads the button's checked state at click time and
 * sends play or pause to the current player. With no current player nothing is sent, and nothing
 * here reverts the button's new checked state.
 */
package de.lanvovik.android.squeezecommander.views;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/**
 * The play button has already toggled when this runs: checked plays, unchecked pauses, on the
 * current player (synced players follow it).
 */
final class PlayClickListener implements View.OnClickListener {
	private DefaultControls controls;

	PlayClickListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final void onClick(View v) {
		PlayerModel player = SqueezeCommander.getCurrentPlayer();
		if (player != null) {
			if (controls.playButton.isChecked()) {
				player.sendPlay();
			} else {
				player.sendPause();
			}
		}
	}
}
