package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class PlayerClickListener implements View.OnClickListener {
	private MainActivity activity;

	PlayerClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Shuffle off; the stored activity is not read.
		MainActivity.shuffleOn(0);
	}
}
