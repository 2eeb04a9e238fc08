/*
 * Handles taps on playlist rows in two modes. In edit mode a tap flips the row's selected toggle;
 * otherwise it tells the current player to play the tapped position.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

final class PlaylistItemClickListener implements AdapterView.OnItemClickListener {
	private MainActivity activity;

	PlaylistItemClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onItemClick(AdapterView adapter, View view, int i, long l) {
		if (activity.playlistEditMode) {
			ToggleButton togglebutton = (ToggleButton) view
					.findViewById(R.id.selected);
			// Rows without a selected toggle are left unchanged.
			if (togglebutton != null)
				togglebutton.setChecked(!togglebutton.isChecked());
		} else {
			PlayerModel player = SqueezeCommander.getCurrentPlayer();
			// With no current player the tap does nothing.
			if (player != null)
				player.sendPlayIndex(i);
		}
	}
}
