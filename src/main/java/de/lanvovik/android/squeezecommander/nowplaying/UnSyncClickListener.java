/*
 * Unsyncs the players ticked in the players adapter after the user confirms. The dialog message is
 * built from a fixed explanatory string and the names of the selected players.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Strings;

import java.util.ArrayList;

final class UnSyncClickListener implements View.OnClickListener {
	final MainActivity activity;

	UnSyncClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		ArrayList<PlayerModel> items = activity.playersAdapter
				.getSelectedItems();
		// Unlike SyncMasterClickListener, a single selected player is enough here; with none only
		// a toast appears and no dialog opens.
		if (items.size() > 0) {
			StringBuilder playerlist = new StringBuilder();
			playerlist
					.append(Strings.getString(R.string.IPENG_MULTIPLAYER_DIALOG_BOX_STRING_WHEN_UN_SYNCING_SEVERAL_PLAYERS));
			// Example: for players A and B the message is the explanatory string, a blank line,
			// then "A" and "B", each on its own line.
			playerlist.append("\n\n");
			for (int i = 0; i < items.size(); i++) {
				playerlist.append(items.get(i).getName());
				playerlist.append("\n");
			}
			AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
			// Only OK unsyncs, via UnsyncConfirmListener with the same list. Cancel or back
			// just closes.
			dialog
					.setTitle(Strings.getString(R.string.UNSYNC))
					.setMessage(playerlist.toString())
					.setPositiveButton(
							Strings.getString(R.string.OK),
							new UnsyncConfirmListener(this, items))
					.setNegativeButton(
							Strings.getString(R.string.CANCEL), null)
					.setCancelable(true).show();
		} else {
			Toast.makeText(activity, R.string.NO_PLAYER_SELECTED, Toast.LENGTH_LONG).show();
		}
	}
}
