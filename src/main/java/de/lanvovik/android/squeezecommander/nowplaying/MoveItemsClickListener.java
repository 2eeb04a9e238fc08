/*
 * Dialog handler that moves all players in the given list to the chosen player. Players on a
 * different connection are first unsynced, registered as pending on the target's connection and
 * told to connect there. Players on the same connection are synced to the target directly.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;

import java.util.ArrayList;

/**
 * {@link DialogInterface.OnClickListener} that moves the selected players to the chosen one.
 */
final class MoveItemsClickListener implements DialogInterface.OnClickListener {
	
	private SyncMasterClickListener host;
	private ArrayList items;
	
	MoveItemsClickListener(SyncMasterClickListener host, ArrayList items) {
		this.host = host;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The dialog item index doubles as the index into this list, so the dialog entries must be
		// in the same order as the list.
		PlayerModel moveTarget = (PlayerModel) items.get(which);
		for(Object obj : items) {
			PlayerModel other = (PlayerModel) obj;
			// The connections are compared by reference, so only a different connection object
			// counts as another server.
			if( other.getConnection() != moveTarget.getConnection() ) {
				other.sendUnsync();
				moveTarget.getConnection().putPendingPlayer(
						moveTarget.getPlayerId(), other.getPlayerId());
				other.sendConnectTo(moveTarget.getConnection());
			} else if( moveTarget != other ) {
				moveTarget.sendSyncTo(other.getPlayerId());
			}
		}
		// After the move, every selection in the players list is cleared.
		host.activity.playersAdapter.setAllSelected(false);
	}
}
