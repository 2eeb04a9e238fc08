/*
 * Turns off connecting on the server held by the ContextMenuClickListener, then disconnects it,
 * the reverse order of ConnectClickListener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class DisconnectClickListener implements View.OnClickListener {
	private ContextMenuClickListener item;

	DisconnectClickListener(ContextMenuClickListener item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		item.item.setConnectEnabled(false);
		item.item.disconnect();
	}
}
