package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ShowPlaylistClickListener implements View.OnClickListener {
	private MainActivity activity;

	ShowPlaylistClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playlistAdapter.selectAll(true);
	}
}
