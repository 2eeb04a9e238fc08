/*
 * Opens the server menu for the server held by the ContextMenuClickListener through
 * Helper.openServerMenu, using the controller's activity as the context.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.util.Helper;

final class ServerOptionsClickListener implements View.OnClickListener {
	private ContextMenuClickListener item;

	ServerOptionsClickListener(ContextMenuClickListener item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		Helper.openServerMenu(item.controller.activity, item.item);
	}
}
