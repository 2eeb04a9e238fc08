/*
 * Long-click handler that calls Helper.openNowPlaying with 0 and true. It returns true so the long
 * press is consumed and no click follows.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.util.Helper;

final class ShowMenuLongClickListener implements View.OnLongClickListener {
	private MainActivity activity;

	ShowMenuLongClickListener(final MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onLongClick(View v) {
		Helper.openNowPlaying(this.activity, 0, true);
		return true;
	}
}
