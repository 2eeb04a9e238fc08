/*
 * Click handler that opens the activity's music library on every click of the view it is attached
 * to.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ActionClickListener
		implements View.OnClickListener {

	private MainActivity activity;

	ActionClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.openMusicLibrary();
	}
}
