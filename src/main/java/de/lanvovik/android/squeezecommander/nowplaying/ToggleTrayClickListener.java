/*
 * Shows or hides the additional controls with a 250 ms fade, depending on their current
 * visibility.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Helper;

/**
 * {@link View.OnClickListener} that shows or hides the additional controls
 */
final class ToggleTrayClickListener implements View.OnClickListener {
	private MainActivity activity;
	
	ToggleTrayClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(View v) {
		// The flag is true when the controls are currently visible, and in that case they are
		// faded out.
		boolean targetVisible = activity.additionalControls.getVisibility()==View.VISIBLE;
		// A resource id of 0 is passed when animations are turned off in the settings.
		int animInRes = activity.settings.isUseAnimations() ?
				R.anim.fade_in_250 : 0;
		int animOutRes = activity.settings.isUseAnimations() ?
				R.anim.fade_out_250 : 0;
		if(targetVisible) {
			Helper.fadeTo(activity.additionalControls, true, animOutRes);
		} else {
			Helper.fadeIn(activity.additionalControls, animInRes);
		}
	}
}
