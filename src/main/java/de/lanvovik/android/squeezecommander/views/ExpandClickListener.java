/*
 * Click handler that calls toggleExpanded on its DefaultControls. Each click flips the state, so
 * two clicks cancel out.
 */
package de.lanvovik.android.squeezecommander.views;

import android.view.View;

/** Shows or hides the big part of the controls. */
final class ExpandClickListener implements View.OnClickListener {
	private DefaultControls controls;

	ExpandClickListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final void onClick(View v) {
		controls.toggleExpanded();
	}
}
