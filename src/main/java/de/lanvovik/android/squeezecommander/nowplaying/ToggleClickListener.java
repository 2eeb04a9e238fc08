/*
 * Click handler that toggles the activity's controls between expanded and collapsed on each click.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

final class ToggleClickListener
		implements View.OnClickListener {

	private MainActivity activity;

	ToggleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	public void onClick(View view) {
		this.activity.controls.toggleExpanded();
	}
}
