/*
 * Handles a choice in a server dialog, where which indexes the servers list passed in. Each player
 * selected in the owning activity's adapter that is not already connected to that server is
 * unsynced and then sent to it, and afterwards the selection is cleared.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

import java.util.ArrayList;

final class ServerSelectionListener implements DialogInterface.OnClickListener {
	private ArrayList servers;
	private AddMusicSourceClickListener owner;
	
	ServerSelectionListener(AddMusicSourceClickListener owner, ArrayList servers) {
        this.owner = owner;
		this.servers = servers;
	}

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        ServerModel server = (ServerModel) servers.get(which);
        for (PlayerModel player: (ArrayList<PlayerModel>) owner.activity.playersAdapter.getSelectedItems()) {
            // Players already connected to the chosen server are left alone, including their sync
            // state.
            if (player.getConnection() != server) {
                player.sendUnsync();
                player.sendConnectTo(server);
            }
        }
        owner.activity.playersAdapter.setAllSelected(false);
    }
}
