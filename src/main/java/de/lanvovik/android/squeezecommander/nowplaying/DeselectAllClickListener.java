/*
 * Clears the selection of every entry in the activity's players adapter on a tap;
 * SelectAllClickListener does the opposite.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class DeselectAllClickListener implements View.OnClickListener {
	private MainActivity activity;

	DeselectAllClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playersAdapter.setAllSelected(false);
	}
}
