package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

/**
 * {@link View.OnClickListener} that skips by an offset of zero tracks
 *
 */
final class RestartClickListener implements View.OnClickListener {
	private MainActivity activity;
	
	RestartClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Uses the static method with offset 0, not the stored activity.
		MainActivity.skipTracks(0);
	}
}
