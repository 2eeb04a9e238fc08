/*
 * Handles a tap that picks a music source for the players ticked in the activity's players
 * adapter. With none ticked it only shows a toast; otherwise it lists every registered server by
 * display name in a dialog, and a tap on an entry goes to a ServerSelectionListener built with
 * this listener and the same server list.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.View;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.Strings;

import java.util.ArrayList;

final class AddMusicSourceClickListener implements View.OnClickListener {
	final MainActivity activity;

	AddMusicSourceClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View v) {
		try {
			ArrayList<PlayerModel> players = activity.playersAdapter
					.getSelectedItems();
			if (players.size() == 0) {
				Toast.makeText(activity,
						R.string.NO_PLAYER_SELECTED, Toast.LENGTH_LONG)
						.show();
			} else {
				ArrayList<ServerModel> servers = SqueezeCommander
						.getRegistry().getServers();
				String names[] = new String[servers.size()];
				if (servers.size() > 0) {
					// names[i] is filled from servers.get(i), so the index the dialog reports
					// points at the same server in servers; with no servers registered no dialog
					// opens at all.
					for (int i = 0; i < servers.size(); i++)
						names[i] = servers.get(i).getDisplayName();
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog
							.setTitle(Strings
									.getString(R.string.MUSICSOURCE))
							.setItems(
									names,
									new ServerSelectionListener(this,
											servers))
							.setNegativeButton(
									Strings.getString(R.string.CANCEL),
									null).setCancelable(true).show();
				}
			}
		} catch (Exception ex) {
			// Any exception is only printed, so a failing tap shows nothing to the user.
			ex.printStackTrace();
		}
	}
}
