package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.view.View.OnClickListener;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class EnableClickListener implements OnClickListener
{
	private SearchPopupListener menu;

	EnableClickListener(SearchPopupListener searchPopupListener)
	{
		this.menu = searchPopupListener;
	}

	public final void onClick(View arg0)
	{
		// The setting is stored before FlatMenu.access$500 receives true, so both hold the same
		// state for this menu.
		SqueezeCommander.getSettings().setGlobalSearch(this.menu.menu, true);
		FlatMenu.access$500(this.menu.menu, true);
	}
}
