/*
 * Confirm handler for the unsync dialog. Each entry in its list is cast to PlayerModel and sent
 * sendUnsync, and then every row of the players adapter is deselected. Whichever button was
 * pressed, the same thing happens.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;

import java.util.ArrayList;

/**
 * {@link DialogInterface.OnClickListener} that sends a sync command to each selected player.
 */
final class UnsyncConfirmListener implements DialogInterface.OnClickListener {
	
	private UnSyncClickListener host;
	/**
	 * Raw list expected to hold only PlayerModel objects. An empty list goes straight to clearing
	 * the selection.
	 */
	private ArrayList items;
	
	UnsyncConfirmListener(UnSyncClickListener host, ArrayList items) {
		this.host = host;
		this.items = items;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Every selected player gets a sync command, whichever button was pressed. The selection
		// is cleared afterwards.
		for(Object obj : items) {
			PlayerModel other = (PlayerModel) obj;
			other.sendUnsync();
		}
		host.activity.playersAdapter.setAllSelected(false);
	}
}
