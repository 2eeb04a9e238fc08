package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class HidePlaylistClickListener implements View.OnClickListener {
	private MainActivity activity;

	HidePlaylistClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Leaves playlist editing. ShowPlaylistClickListener turns it back on.
		activity.playlistAdapter.selectAll(false);
	}
}
