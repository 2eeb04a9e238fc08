/*
 * Click handler that calls MainActivity.shuffleOn(0) on every click, ignoring the clicked view.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ShuffleOffClickListener implements View.OnClickListener {
	private MainActivity activity;

	ShuffleOffClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Shuffle off; the stored activity is not read.
		MainActivity.shuffleOn(0);
	}
}
