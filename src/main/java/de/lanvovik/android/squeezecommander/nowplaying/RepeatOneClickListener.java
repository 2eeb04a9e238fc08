/*
 * Popup item handler for the repeat-one entry; it calls the static MainActivity.repeatOn with mode
 * 1.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class RepeatOneClickListener implements View.OnClickListener {
	private MainActivity activity;

	RepeatOneClickListener(final MainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity.repeatOn(1);
	}
}
