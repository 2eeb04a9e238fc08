/*
 * Carries out a confirmed ignore. In order, it records the server's host as ignored in the
 * settings, disconnects the server, drops it from the stored additional servers when
 * getServerType() returns 1, and finally removes it from the app's server list through
 * SqueezeCommander.removeServer.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class IgnoreServerConfirmListener implements DialogInterface.OnClickListener {
	private IgnoreServerClickListener parent;

	IgnoreServerConfirmListener(IgnoreServerClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SqueezeCommander.getSettings().addIgnoredServer(
				this.parent.item.controller.activity, this.parent.item.item
						.getHost());
		this.parent.item.item.disconnect();
		if (this.parent.item.item.getServerType() == 1) {
			SqueezeCommander.getSettings().removeAdditionalServer(
					this.parent.item.controller.activity,
					this.parent.item.item);
		}
		SqueezeCommander.removeServer(this.parent.item.item);
	}
}
