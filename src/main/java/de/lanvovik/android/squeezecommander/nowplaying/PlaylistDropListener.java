/*
 * Applies a finished playlist drag. It moves the entry in the activity's pending playlistRequest
 * and in the adapter, then shifts the sync group master's stored current index and asks the master
 * to send the move.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.util.Log;

import com.commonsware.cwac.tlv.TouchListView;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;

final class PlaylistDropListener implements TouchListView.DropListener {
	private MainActivity activity;

	PlaylistDropListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void drop(int f, int t) {
		// Dropping an entry where it started changes nothing, so nothing is moved or sent.
		if (f != t) {
			Log.d("MainActivity", "Playlist drop, f=" + f + ", t=" + t);
			activity.playlistRequest.move(f, t);
			activity.playlistAdapter.moveItem(f, t);
			SyncGroup syncgroup = SqueezeCommander.getCurrentPlayerEntry();
			if (syncgroup != null) {
				PlayerModel playermodel = syncgroup.getMaster();
				if (playermodel != null) {
					// Adjust the stored index so it follows the moved entry
					int sel = playermodel.getPlaylistCurIndex();
					// A negative index is left as it is. Example: with index 2 current, moving 0
					// to 3 gives 1, moving 4 to 1 gives 3, and moving 2 itself gives its new
					// position.
					if (sel >= 0) {
						if (sel == f) {
							sel = t;
						} else if (sel > f) {
							if (t >= sel)
								sel--;
						} else if (t <= sel)
							sel++;
					}
					playermodel.setPlaylistCurIndex(sel);
					playermodel.sendMoveIfChanged(f, t);
				}
			}
		}
	}
}
