/*
 * Builds and shows a quick-action popup with four entries, anchored to the clicked view. Each
 * entry pairs a drawable and a localized string taken from the FlatMenu with its own click
 * listener. The listeners receive this object, so they reach the shared FlatMenu through its menu
 * field.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.view.View.OnClickListener;

final class ActionPopupListener implements OnClickListener
{
	/**
	 * Package-visible so that the per-item listeners, which hold this object, can call back into
	 * the menu.
	 */
	final FlatMenu menu;

	ActionPopupListener(FlatMenu flatMenu)
	{
		this.menu = flatMenu;
	}

	public final void onClick(View view) {
		// A new popup is built on every click and anchored to the view that was tapped.
		net.londatiga.android.QuickAction actionPopup = new net.londatiga.android.QuickAction(view);
		net.londatiga.android.ActionItem playItem = new net.londatiga.android.ActionItem(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_play), menu.getString(de.lanvovik.android.squeezecommander.R.string.PLAY), new PlayClickListener(this));
		net.londatiga.android.ActionItem addItem = new net.londatiga.android.ActionItem(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_add), menu.getString(de.lanvovik.android.squeezecommander.R.string.ADD_TO_END), new AddToEndClickListener(this));
		net.londatiga.android.ActionItem playnextItem = new net.londatiga.android.ActionItem(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_playnext), menu.getString(de.lanvovik.android.squeezecommander.R.string.PLAY_NEXT), new PlayNextClickListener(this));
		net.londatiga.android.ActionItem moreItem = new net.londatiga.android.ActionItem(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_info), menu.getString(de.lanvovik.android.squeezecommander.R.string.MORE), new MoreActionListener(this));
		// Items appear in the order they are added: play, add to end, play next, more.
		actionPopup.addActionItem(playItem);
		actionPopup.addActionItem(addItem);
		actionPopup.addActionItem(playnextItem);
		actionPopup.addActionItem(moreItem);
		actionPopup.show();
	}
}
