/*
 * Popup item handler for the shuffle-albums entry; it calls the static MainActivity.shuffleOn with
 * mode 2.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ShuffleAlbumsClickListener implements
		View.OnClickListener {
	private MainActivity activity;

	ShuffleAlbumsClickListener(
			final MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity.shuffleOn(2);
	}
}
