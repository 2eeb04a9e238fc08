/*
 * Turns slider movements into volume commands, using the same choice between group and single
 * player as the volume buttons. The throttle time lastUpdateTime and the userSeeking flag live on
 * the shared DefaultControls, so other code there can see a drag in progress.
 * SqueezeCommander.notifyRefresh is called after every send.
 */
package de.lanvovik.android.squeezecommander.views;

import android.widget.SeekBar;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;

/**
 * The volume slider: sends the volume to the current player or its sync group, at most once per
 * 500 ms while dragging and once more on release. Start and stop are handed on to the volume
 * listener, so the pages stop swiping while the slider is dragged.
 */
final class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
	private DefaultControls controls;

	VolumeSeekListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Only user moves are sent, and only once more than 500 ms have passed since the last
		// send. With lastUpdateTime at 1000, a move at 1400 is dropped and one at 1501 is sent.
		if (fromUser && System.currentTimeMillis() > controls.lastUpdateTime + 500) {
			controls.lastUpdateTime = System.currentTimeMillis();
			send(progress);
		}
	}

	@Override
	public final void onStartTrackingTouch(SeekBar seekBar) {
		controls.userSeeking = true;
		if (controls.volumeListener != null) {
			controls.volumeListener.onStartTrackingTouch(seekBar);
		}
	}

	@Override
	public final void onStopTrackingTouch(SeekBar seekBar) {
		controls.userSeeking = false;
		// The final position is sent whatever the throttle says, so a release just after a dropped
		// move still reaches the player.
		send(seekBar.getProgress());
		if (controls.volumeListener != null) {
			controls.volumeListener.onStopTrackingTouch(seekBar);
		}
	}

	private static void send(int volume) {
		SyncGroup entry = SqueezeCommander.getCurrentPlayerEntry();
		PlayerModel player = SqueezeCommander.getCurrentPlayer();
		if (!SqueezeCommander.getSettings().isDontGroupControls() && entry != null) {
			entry.setGroupVolume(volume);
		} else if (player != null) {
			// The local model's volume is updated as well as the set command being sent.
			player.setVolume(volume);
			player.sendVolumeSet(volume);
		}
		SqueezeCommander.notifyRefresh();
	}
}
