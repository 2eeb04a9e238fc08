/*
 * Marks every entry in the activity's players adapter as selected on a tap;
 * DeselectAllClickListener does the opposite.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class SelectAllClickListener implements View.OnClickListener {
	private MainActivity activity;

	SelectAllClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View v) {
		activity.playersAdapter.setAllSelected(true);
	}
}
