/*
 * Asks for confirmation before a server is ignored. The message names the server's host, OK hands
 * off to an IgnoreServerConfirmListener built with this listener, and Cancel or back only closes
 * the dialog; the dialog uses the controller's activity, reached through the
 * ContextMenuClickListener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Strings;

final class IgnoreServerClickListener implements View.OnClickListener {
	final ContextMenuClickListener item;

	IgnoreServerClickListener(ContextMenuClickListener item) {
		this.item = item;
	}

	@Override
	public final void onClick(View v) {
		new AlertDialog.Builder(item.controller.activity)
				.setTitle(R.string.IGNORE_SERVER)
				.setMessage(Strings.getFormattedString(R.string.IGNORE_SERVER_CONFIRM, this.item.item.getHost()))
				.setPositiveButton(R.string.OK,
						new IgnoreServerConfirmListener(this))
				.setNegativeButton(R.string.CANCEL, null).setCancelable(true)
				.show();
	}
}
