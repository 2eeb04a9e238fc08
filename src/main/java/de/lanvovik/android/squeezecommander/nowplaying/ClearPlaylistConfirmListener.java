/*
 * Runs when a clear-playlist dialog is answered: it sends the clear command to the current player,
 * then empties the activity's playlistRequest, reached through the DeleteTracksClickListener that
 * created this listener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class ClearPlaylistConfirmListener implements DialogInterface.OnClickListener {
	private DeleteTracksClickListener parent;

	ClearPlaylistConfirmListener(DeleteTracksClickListener parent) {
		this.parent = parent;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		SqueezeCommander.getCurrentPlayer().sendClearPlaylist();
		this.parent.activity.playlistRequest.clear();
	}
}
