/*
 * Long-press handler that calls Helper.openNowPlaying with the controls' context, 0 and true. It
 * returns true so that no ordinary click follows the press.
 */
package de.lanvovik.android.squeezecommander.views;

import android.view.View;

import de.lanvovik.android.squeezecommander.util.Helper;

/** A long press on the player name opens the players page. */
final class NameLongClickListener implements View.OnLongClickListener {
	private DefaultControls controls;

	NameLongClickListener(DefaultControls controls) {
		this.controls = controls;
	}

	@Override
	public final boolean onLongClick(View v) {
		Helper.openNowPlaying(controls.context, 0, true);
		return true;
	}
}
