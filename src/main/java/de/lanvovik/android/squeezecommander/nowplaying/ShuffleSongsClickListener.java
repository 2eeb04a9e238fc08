/*
 * Click handler that calls MainActivity.shuffleOn(1) on every click, where ShuffleOffClickListener
 * passes 0.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ShuffleSongsClickListener implements View.OnClickListener {
	private MainActivity activity;

	ShuffleSongsClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Shuffle by songs; the stored activity is not read here.
		MainActivity.shuffleOn(1);
	}
}
