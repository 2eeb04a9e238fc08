/*
 * Opens the now playing view from the menu on a long press and always reports the press as
 * consumed.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.util.Helper;

final class FlatMenuLongClickListener implements View.OnLongClickListener {
	private FlatMenu menu;

	FlatMenuLongClickListener(FlatMenu menu) {
		this.menu = menu;
	}

	@Override
	public final boolean onLongClick(View v) {
		Helper.openNowPlaying(menu, 0, true);
		return (true);
	}

}
