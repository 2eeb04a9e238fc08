/*
 * Sends a player's volume from its seek bar. While dragging, sends are limited to one every 500
 * ms. Releasing the bar always sends the final value and asks the app to refresh.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.SeekBar;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/**
 * {@link SeekBar.OnSeekBarChangeListener} for a player's volume bar
 *
 */
final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	
	private NowPlayingController controller;
	private PlayerModel item;
	
	VolumeSeekListener(NowPlayingController controller, PlayerModel item) {
		this.controller = controller;
		this.item = item;
	}
	
	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		if(fromUser) {
			// Drag changes closer than 500 ms to the controller's last change are dropped. For
			// example, moves at 0, 300 and 600 ms send only at 0 and 600. The timestamp lives in
			// the controller, so this limit is shared with any other bar that uses it.
			if(System.currentTimeMillis() > controller.lastChange + 500) {
				controller.lastChange = System.currentTimeMillis();
				item.setVolume(seekBar.getProgress());
				item.sendVolumeSet(seekBar.getProgress());
				SqueezeCommander.notifyRefresh();
			}
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		// The value is sent again on release, so a final move dropped by the 500 ms limit still
		// reaches the player.
		item.setVolume(seekBar.getProgress());
		item.sendVolumeSet(seekBar.getProgress());
		SqueezeCommander.notifyRefresh();
	}
}
