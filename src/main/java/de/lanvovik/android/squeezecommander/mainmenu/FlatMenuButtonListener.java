/*
 * Toggles the expanded state of the menu's default controls on each click.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class FlatMenuButtonListener implements View.OnClickListener {
	private FlatMenu menu;

	FlatMenuButtonListener(FlatMenu menu) {
		this.menu = menu;
	}

	@Override
	public final void onClick(View v) {
		this.menu.defaultControls.toggleExpanded();
	}

}
