/*
 * Click handler where every click calls MainActivity.repeatOn(0), whichever view was clicked.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

/**
 * {@link View.OnClickListener} of the repeat popup that turns repeat off
 *
 */
final class RepeatOffClickListener implements View.OnClickListener {
	private MainActivity activity;
	
	RepeatOffClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// Uses the static method, not the stored activity.
		MainActivity.repeatOn(0);
	}
}
