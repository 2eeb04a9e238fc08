/*
 * Lowers the volume by 5 on a click. With grouped controls on and a sync group present, the
 * group's decreaseVolume handles it. Otherwise the current player gets a relative delta of -5, and
 * with no current player the click does nothing.
 */
package de.lanvovik.android.squeezecommander.views;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;

/** Volume -5 on the current player, or on its sync group. */
final class VolumeDownClickListener implements View.OnClickListener {
	private DefaultControls controls;

	VolumeDownClickListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final void onClick(View v) {
		SyncGroup entry = SqueezeCommander.getCurrentPlayerEntry();
		PlayerModel player = SqueezeCommander.getCurrentPlayer();
		if (!SqueezeCommander.getSettings().isDontGroupControls() && entry != null) {
			entry.decreaseVolume(5);
		} else if (player != null) {
			player.sendVolumeDelta(-5);
		}
	}
}
