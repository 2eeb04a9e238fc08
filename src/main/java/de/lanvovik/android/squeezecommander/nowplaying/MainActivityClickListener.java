package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class MainActivityClickListener implements View.OnClickListener {
	private MainActivity activity;

	MainActivityClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		// Shuffle by songs; the stored activity is not read here.
		MainActivity.shuffleOn(1);
	}
}
