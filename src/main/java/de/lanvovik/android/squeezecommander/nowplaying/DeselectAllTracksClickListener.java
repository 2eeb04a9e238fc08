/*
 * Click handler that clears every track selection in the playlist adapter by calling
 * selectAll(false).
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class DeselectAllTracksClickListener implements View.OnClickListener {
	private MainActivity activity;

	DeselectAllTracksClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Leaves playlist editing. SelectAllTracksClickListener turns it back on.
		activity.playlistAdapter.selectAll(false);
	}
}
