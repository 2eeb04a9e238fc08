/*
 * Handles the power overlay of a server entry. It shows the power overlay image and sends a
 * wake-on-LAN request for that server.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.graphics.BitmapFactory;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;

/**
 * {@link View.OnClickListener} for the "power connect" button
 *
 */
final class PowerOverlayClickListener implements View.OnClickListener {
	private NowPlayingController controller;
	private ServerModel item;
	
	PowerOverlayClickListener(NowPlayingController controller, ServerModel item) {
		this.controller = controller;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		OverlayPopup.showBitmapInActivity(controller.activity,
				BitmapFactory.decodeResource(
						controller.activity.getResources(), R.drawable.button_power_overlay));
		// Every click sends the request again. There is no on/off state here, unlike the player
		// power toggles.
		item.sendWakeOnLan();
	}
}
