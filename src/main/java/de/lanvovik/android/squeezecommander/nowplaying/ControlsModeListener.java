/*
 * Reacts to a mode change of the main controls by swapping the edit and more buttons and moving
 * the controls to a matching position. Landscape layouts use positions shifted by four.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.res.Configuration;
import android.view.View;

import de.lanvovik.android.commons.widgets.ModeListener;
import de.lanvovik.android.squeezecommander.util.Helper;

/**
 * {@link ModeListener} for the main controls
 *
 */
final class ControlsModeListener implements ModeListener {
	private MainActivity activity;
	
	ControlsModeListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onModeChanged(int mode) {
		// In landscape mode 1 the position becomes 1 + 4 = 5. In portrait it stays 1.
		int landscapeOffset = Helper.orientationType(activity) ==
				Configuration.ORIENTATION_LANDSCAPE ? 4 : 0;
		switch(mode) {
		case 0:
			activity.editButton.setVisibility(View.VISIBLE);
			activity.moreButton.setVisibility(View.GONE);
			activity.controls.setPosition(0+landscapeOffset);
			break;
		case 1:
			activity.editButton.setVisibility(View.GONE);
			activity.moreButton.setVisibility(View.VISIBLE);
			activity.controls.setPosition(1+landscapeOffset);
			break;
		case 2:
			activity.editButton.setVisibility(View.VISIBLE);
			activity.moreButton.setVisibility(View.GONE);
			activity.controls.setPosition(2+landscapeOffset);
			break;
		}
		// Runs for every mode, including modes outside 0 to 2, which change neither the buttons
		// nor the position.
		activity.controls.refreshExpansion();
	}
}
