/*
 * Edit button handler whose action depends on the spanning layout's current mode, read at click
 * time. One button therefore switches editing for two different lists.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class EditModeClickListener implements View.OnClickListener {
	private MainActivity activity;

	EditModeClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Mode 0 toggles player editing and mode 2 toggles playlist editing. Other modes do
		// nothing.
		switch (activity.spanningLayout.getMode()) {
		case 0:
			activity.togglePlayersEditMode();
			break;

		case 2:
			activity.togglePlaylistEditMode();
			break;
		}
	}
}
