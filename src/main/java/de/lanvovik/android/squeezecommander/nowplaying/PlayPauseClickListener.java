/*
 * Handles the play/pause toggle of one player. It shows a play or pause overlay image and sends
 * the matching command, based on the toggle's checked state at click time.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;

/**
 * {@link View.OnClickListener} for the "play/pause" button
 *
 */
final class PlayPauseClickListener implements View.OnClickListener {
	private NowPlayingController controller;
	private ToggleButton toggle;
	private PlayerModel item;
	
	PlayPauseClickListener(NowPlayingController controller, ToggleButton toggle, PlayerModel item) {
		this.controller = controller;
		this.toggle = toggle;
		this.item = item;
	}
	
	@Override
	public final void onClick(View view) {
		// By the time this listener runs, the toggle already holds its new state, so checked means
		// the user asked to play.
		if(toggle.isChecked()) {
			OverlayPopup.showBitmapInActivity(controller.activity,
					BitmapFactory.decodeResource(
							controller.activity.getResources(), R.drawable.media_playback_start_overlay));
			item.sendPlay();
		} else {
			OverlayPopup.showBitmapInActivity(controller.activity,
					BitmapFactory.decodeResource(
							controller.activity.getResources(), R.drawable.media_playback_pause_overlay));
			item.sendPause();
		}
	}
}
