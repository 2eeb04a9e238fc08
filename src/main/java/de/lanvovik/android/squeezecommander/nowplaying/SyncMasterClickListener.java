/*
 * Starts syncing the players ticked in the players adapter. It lists them by name in a dialog
 * titled for choosing the sync master, and the choice goes to a MoveItemsClickListener built with
 * this listener and the same list.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Strings;

import java.util.ArrayList;

final class SyncMasterClickListener implements View.OnClickListener {
	final MainActivity activity;

	SyncMasterClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		ArrayList<PlayerModel> items = activity.playersAdapter
				.getSelectedItems();
		// Syncing needs at least two selected players; with zero or one only a toast asking for
		// two appears.
		if (items.size() > 1) {
			String names[] = new String[items.size()];
			// names follows the order of items, so the index the dialog reports points at the same
			// player in items.
			for (int i = 0; i < items.size(); i++)
				names[i] = items.get(i).getName();
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			dialog.setTitle(
					Strings.getString(R.string.SELECT_SYNC_MASTER)).setItems(
					names, new MoveItemsClickListener(this, items))
					.setNegativeButton(
							Strings.getString(R.string.CANCEL), null)
					.setCancelable(true).show();
		} else {
			Toast.makeText(activity,
					R.string.SELECT_AT_LEAST_2_PLAYERS,
					Toast.LENGTH_LONG).show();
		}
	}
}
