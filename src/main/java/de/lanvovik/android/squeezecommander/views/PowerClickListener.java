/*
 * Turns power on or off from the toggle's checked state, which is read after the toggle has
 * already flipped. With grouped controls on and a sync group present, every player in the group
 * gets the same command; otherwise only the current player gets it.
 */
package de.lanvovik.android.squeezecommander.views;

import android.view.View;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;

/**
 * The power button has already toggled: checked powers on, unchecked off. It acts on the current
 * player alone, or on every player of its sync group, as DefaultControls.refresh shows them.
 */
final class PowerClickListener implements View.OnClickListener {
	private DefaultControls controls;

	PowerClickListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final void onClick(View v) {
		boolean on = ((ToggleButton) v).isChecked();
		SyncGroup entry = SqueezeCommander.getCurrentPlayerEntry();
		// Either the setting or a missing group falls back to the single current player, and that
		// player may itself be null.
		if (SqueezeCommander.getSettings().isDontGroupControls() || entry == null) {
			power(SqueezeCommander.getCurrentPlayer(), on);
		} else {
			for (Object player : entry.getPlayersCopy()) {
				power((PlayerModel) player, on);
			}
		}
	}

	private static void power(PlayerModel player, boolean on) {
		// A null player, as when no player is current, makes the click do nothing.
		if (player != null) {
			if (on) {
				player.sendPowerOn();
			} else {
				player.sendPowerOff();
			}
		}
	}
}
