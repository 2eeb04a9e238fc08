/*
 * Popup item handler for the repeat-all entry; it calls the static MainActivity.repeatOn with mode
 * 2.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class RepeatAllClickListener implements View.OnClickListener {
	private MainActivity activity;

	RepeatAllClickListener(final MainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(View v) {
		MainActivity.repeatOn(2);
	}
}
