/*
 * Click handler that turns global search on for one menu: the setting is stored in the app
 * settings, then the globe button is updated.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.view.View.OnClickListener;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class GlobalSearchOnClickListener implements OnClickListener
{
	/**
	 * The popup listener; its menu field is both the key for the setting and the menu whose button
	 * is updated.
	 */
	private SearchPopupListener menu;

	GlobalSearchOnClickListener(SearchPopupListener searchPopupListener)
	{
		this.menu = searchPopupListener;
	}

	public final void onClick(View v)
	{
		// The setting is stored before updateGlobeButton receives true, so both hold the same
		// state for this menu.
		SqueezeCommander.getSettings().setGlobalSearch(this.menu.menu, true);
		this.menu.menu.updateGlobeButton(true);
	}
}
