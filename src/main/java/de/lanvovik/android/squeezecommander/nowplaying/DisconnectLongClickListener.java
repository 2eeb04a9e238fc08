/*
 * Long-press handler that calls appDisconnect on the bound MainActivity. Returning true stops
 * Android from also delivering a normal click for the same press.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class DisconnectLongClickListener implements View.OnLongClickListener {
	private MainActivity activity;

	DisconnectLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View view) {
		// A long press disconnects the app and always consumes the event.
		activity.appDisconnect();
		return true;
	}
}
