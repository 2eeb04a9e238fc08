/*
 * Enables connecting on the server model held by the ContextMenuClickListener, then calls
 * connect(true), so the connect runs with the flag already set.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ConnectClickListener implements View.OnClickListener {
	private ContextMenuClickListener item;

	ConnectClickListener(ContextMenuClickListener item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		item.item.setConnectEnabled(true);
		item.item.connect(true);
	}
}
