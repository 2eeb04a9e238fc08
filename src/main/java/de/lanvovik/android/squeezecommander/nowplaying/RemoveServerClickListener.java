/*
 * Remove action from a server's context menu. It disconnects the server held by the
 * ContextMenuClickListener, removes it from the settings when its type is 1, and finally removes
 * it from SqueezeCommander.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class RemoveServerClickListener implements View.OnClickListener {
	private ContextMenuClickListener item;

	RemoveServerClickListener(ContextMenuClickListener item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		item.item.disconnect();
		// Only server type 1 is saved before being forgotten. Other types are just disconnected
		// and forgotten.
		if (item.item.getServerType() == 1) {
			SqueezeCommander.getSettings().removeAdditionalServer(item.controller.activity, item.item);
		}
		SqueezeCommander.removeServer(item.item);
	}
}
