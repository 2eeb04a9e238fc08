/*
 * Shows or hides the activity's additional controls on a tap. It fades them when the static
 * settings enable animations, and otherwise just toggles their visibility.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.util.Helper;

final class TitleToggleClickListener implements View.OnClickListener {
	private MainActivity activity;

	TitleToggleClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		if (MainActivity.settings.isUseAnimations())
			Helper.toggleFade(activity.additionalControls);
		else
			Helper.toggleVisibility(activity.additionalControls);
	}
}
