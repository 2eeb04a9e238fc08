/*
 * Click handler that flags every playlist row as selected, the counterpart of
 * DeselectAllTracksClickListener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class SelectAllTracksClickListener implements View.OnClickListener {
	private MainActivity activity;

	SelectAllTracksClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playlistAdapter.selectAll(true);
	}
}
