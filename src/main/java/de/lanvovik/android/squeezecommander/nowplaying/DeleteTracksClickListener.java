/*
 * Handles the playlist delete button. Each row flagged in the adapter's selection array is removed
 * from the local playlist loader and, by the same index, on the current sync group's master
 * player. The selection is then cleared. If nothing is flagged, it opens a yes/no dialog whose yes
 * button hands off to ClearPlaylistConfirmListener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Strings;

final class DeleteTracksClickListener implements View.OnClickListener {
	final MainActivity activity;

	DeleteTracksClickListener(MainActivity parent) {
		this.activity = parent;
	}

	@Override
	public final void onClick(View view) {
		boolean[] selected = activity.playlistAdapter.getPlaylistView();
		// Null flags leave nothing to act on, so the tap is ignored.
		if (selected != null) {
			try {
				int cnt = 0;
				// Walks from the end so that each removal leaves the lower indices still to visit
				// unchanged.
				for (int i = selected.length - 1; i >= 0; i--) {
					if (selected[i]) {
						activity.playlistRequest.removeAt(i);
						// The current player entry is looked up on every pass, so each delete goes
						// to whichever master is current at that moment.
						SqueezeCommander.getCurrentPlayerEntry().getMaster()
								.sendDeleteTrack(i);
						// The count only chooses between clearing the selection and offering to
						// clear the whole playlist.
						cnt++;
					}
				}
				// With no row selected, the tap instead asks whether to clear the whole playlist.
				if (cnt > 0) {
					activity.playlistAdapter.selectAll(false);
				} else {
					AlertDialog.Builder dialog = new AlertDialog.Builder(
							activity);
					dialog
							.setMessage(
									Strings
											.getString(R.string.CLEAR_PLAYLIST)
											+ "?")
							.setPositiveButton(Strings.getString(R.string.YES),
									new ClearPlaylistConfirmListener(this))
							.setNegativeButton(Strings.getString(R.string.NO),
									null).setCancelable(true).show();
				}
			} catch (Exception ex) {
				// Any failure is only printed, and removals made before it stay.
				ex.printStackTrace();
			}
		}
	}
}
