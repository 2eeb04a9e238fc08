/*
 * Shows the playlist's loading notice while a load runs and hides it on progress or when the load
 * finishes. On each progress report it also scrolls the playlist to the current player's track.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

final class LoadingNoticeListener implements LoadListener {
	private MainActivity activity;
	
	LoadingNoticeListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onProgress(int progress) {
		activity.playlistScreen.findViewById(R.id.loading_notice).setVisibility(View.GONE);
		// The index defaults to -1, so the list is not scrolled when there is no current player or
		// the player reports a negative index. For example, index 3 puts row 3 at the top of the
		// list.
		int treble = -1;
		PlayerModel pm = SqueezeCommander.getCurrentPlayer();
		if(pm!=null) treble = pm.getPlaylistCurIndex();
		if(treble>=0) {
			activity.playlistView.setSelectionFromTop(treble, 0);
		}
	}

	@Override
	public final void onStart() {
		activity.playlistScreen.findViewById(R.id.loading_notice).setVisibility(View.VISIBLE);
	}

	@Override
	public final void onFinish() {
		activity.playlistScreen.findViewById(R.id.loading_notice).setVisibility(View.GONE);
	}
}
