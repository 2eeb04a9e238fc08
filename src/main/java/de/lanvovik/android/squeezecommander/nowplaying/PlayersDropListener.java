/*
 * Turns a finished drag in the players list into server or sync commands. Rows are of mixed types,
 * so the row just above the drop point is classified with instanceof. Server and PlayerItem rows
 * name a target server, while PlaylistItem and PlayerModel rows name a sync master. A target
 * server other than the player's own leads to a switch; otherwise the player is synced or unsynced
 * where it is.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.util.Log;
import android.widget.Toast;

import com.commonsware.cwac.tlv.TouchListView;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;

/**
 * Handles dropping a player row: it either moves the player to another server or changes its sync
 * group.
 */
final class PlayersDropListener implements TouchListView.DropListener {
	private MainActivity activity;

	PlayersDropListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void drop(int f, int t) {
		// Dragging is cleared first, even when the drop changes nothing.
		activity.playersAdapter.setDragging(false);
		if (f != t) {
			Object o = activity.playersAdapter.getItem(f);
			// Only player rows act, so dropping any other row does nothing.
			if (o instanceof PlayerModel) {
				PlayerModel player = (PlayerModel) o;
				// Non-null only when the drop asks for a different server.
				ServerModel serverentry = null;
				// The dragged row still sits at f, so a downward target shifts by one. For
				// example, f=2, t=5 gives t=6, so t-1 reads original row 5.
				if (t > f)
					t++;
				// The entry above the drop position decides the target server or sync master
				Object o1 = activity.playersAdapter.getItem(t - 1);
				// Sync master taken from the row above; it stays null for server rows.
				PlayerModel master = null;
				// At the top there is no row above, so only a server in row 0 counts.
				if (t == 0) {
					// At t == 0 the value already read from row t - 1 is replaced by row 0, and
					// master stays null.
					o1 = activity.playersAdapter.getItem(0);
					if (o1 instanceof ServerModel) {
						serverentry = (ServerModel) o1;
						// A drop under the player's own server is not a switch, so the same-server
						// branch runs instead.
						if (serverentry == player.getConnection())
							serverentry = null;
					}
				} else if (o1 instanceof ServerModel) {
					serverentry = (ServerModel) o1;
					if (serverentry == player.getConnection())
						serverentry = null;
				} else if (o1 instanceof PlayerItem) {
					// A PlayerItem carries a ServerModel in its item field and is handled exactly
					// like a server row.
					serverentry = ((PlayerItem) o1).item;
					if (serverentry == player.getConnection())
						serverentry = null;
				} else if (o1 instanceof PlaylistItem) {
					master = ((PlaylistItem) o1).item;
					// A master on another server means switching to that server and syncing to
					// this master.
					if (master.getConnection() != player.getConnection())
						serverentry = master.getConnection();
				} else if (o1 instanceof PlayerModel) {
					// A player row stands for its sync group. If no group is found, both targets
					// stay null.
					SyncGroup s = SqueezeCommander
							.findPlayerEntry((PlayerModel) o1);
					if (s != null) {
						master = s.getMaster();
						if (master.getConnection() != player.getConnection())
							serverentry = master.getConnection();
					}
				}
				// Switching needs a connected server that passes one of the two checks below;
				// otherwise a long toast explains why.
				if (serverentry != null) {
					if (!serverentry.isConnected()) {
						Toast.makeText(activity,
								R.string.NOT_CONNECTED_TO_THIS_SERVER, 1)
								.show();
					} else if (serverentry.isMySqueezeboxServer()
							|| serverentry.isLocalNetwork()) {
						Log.d("MainActivity", "***** Connect to Server "
								+ serverentry);
						// sendUnsync runs before the URL change. When there is a master, the pair is
						// stored as pending on the new server first.
						player.sendUnsync();
						if (master != null)
							serverentry.putPendingPlayer(master.getPlayerId(),
									player.getPlayerId());
						// Example: the player is dropped under a PlaylistItem whose master is on
						// server B. The player unsyncs, B stores the master id and player id as
						// pending, and then the player connects to B.
						player.sendConnectTo(serverentry);
					} else {
						Toast.makeText(activity,
								R.string.CANNOT_SWITCH_TO_REMOTE_SERVER, 1)
								.show();
					}
				} else {
					SyncGroup syncgroup1 = SqueezeCommander
							.findPlayerEntry(player);
					// On the same server: sync to a different master, unsync when dropped with no
					// master while grouped, otherwise do nothing.
					if (syncgroup1 != null) {
						if (master != null
								&& master != syncgroup1.getMaster()) {
							Log.d("MainActivity", "***** Sync with Master "
									+ master);
							// The sync request is sent by the master, passing the dragged player's
							// id.
							master.sendSyncTo(player.getPlayerId());
						} else if (master == null
								&& syncgroup1.getSlaveCount() != 0) {
							Log.d("MainActivity", "***** UnSync");
							player.sendUnsync();
						} else {
							Log.d("MainActivity", "***** No sync necessary");
						}
					} else {
						Log.w("MainActivity", "***** SyncGroup for " + player
								+ " cannot be found!");
					}
				}
			}
		}
	}
}
