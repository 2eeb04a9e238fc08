/*
 * Click handler that turns global search off for one menu: the setting is stored in the app
 * settings, then the globe button is updated.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.view.View.OnClickListener;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class GlobalSearchOffClickListener implements OnClickListener
{
	/**
	 * The popup listener; its menu field is both the key for the setting and the menu whose button
	 * is updated.
	 */
	private SearchPopupListener menu;

	GlobalSearchOffClickListener(SearchPopupListener searchPopupListener)
	{
		this.menu = searchPopupListener;
	}

	public final void onClick(View v)
	{
		// The setting is stored before updateGlobeButton receives false, so both hold the same
		// state for this menu.
		SqueezeCommander.getSettings().setGlobalSearch(this.menu.menu, false);
		this.menu.menu.updateGlobeButton(false);
	}
}
