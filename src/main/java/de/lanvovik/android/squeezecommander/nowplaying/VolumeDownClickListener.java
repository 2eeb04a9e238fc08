/*
 * Volume-down handler bound to one PlayerModel. Each click sends a relative delta of -5, and no
 * clamping happens here, so repeated clicks just send repeated deltas.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/**
 * {@link View.OnClickListener} for the "volume down" button.
 *
 */
final class VolumeDownClickListener implements View.OnClickListener {
	private NowPlayingController controller;
	private PlayerModel item;
	
	VolumeDownClickListener(NowPlayingController controller, PlayerModel item) {
		this.controller = controller;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		// Each click sends a relative volume change of -5.
		item.sendVolumeDelta(-5);
	}
}
