/*
 * Handles the power toggle button. It shows the power overlay image and sends power on or power
 * off, based on the button's new checked state.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;

/**
 * {@link View.OnClickListener} for the "power connect" button
 *
 */
final class PowerButtonClickListener implements View.OnClickListener {
	private NowPlayingController controller;
	private PlayerModel item;
	
	PowerButtonClickListener(NowPlayingController controller, PlayerModel item) {
		this.controller = controller;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		// The clicked view is cast to a ToggleButton, so this listener may only be attached to
		// toggle buttons.
		ToggleButton tb = (ToggleButton) v;
		OverlayPopup.showBitmapInActivity(
				controller.activity,
				BitmapFactory.decodeResource(
						controller.activity.getResources(), R.drawable.button_power_overlay));
		// The checked state has already flipped when the click arrives, so checked means power on
		// was requested.
		if(tb.isChecked()) {
			item.sendPowerOn();
		} else {
			item.sendPowerOff();
		}
	}
}
