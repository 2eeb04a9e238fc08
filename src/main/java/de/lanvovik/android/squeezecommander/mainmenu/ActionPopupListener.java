package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.view.View.OnClickListener;

final class ActionPopupListener implements OnClickListener
{
	final FlatMenu menu;

	ActionPopupListener(FlatMenu flatMenu)
	{
		this.menu = flatMenu;
	}

	public final void onClick(View view) {
		// A new popup anchored at the clicked view is built on every click.
		net.londatiga.android.i actionPopup = new net.londatiga.android.i(view);
		net.londatiga.android.b playItem = new net.londatiga.android.b(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_play), menu.getString(de.lanvovik.android.squeezecommander.R.string.PLAY), new ModeZeroClickListener(this));
		net.londatiga.android.b addItem = new net.londatiga.android.b(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_add), menu.getString(de.lanvovik.android.squeezecommander.R.string.ADD_TO_END), new ModeOneClickListener(this));
		net.londatiga.android.b playnextItem = new net.londatiga.android.b(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_playnext), menu.getString(de.lanvovik.android.squeezecommander.R.string.PLAY_NEXT), new ModeTwoClickListener(this));
		net.londatiga.android.b moreItem = new net.londatiga.android.b(menu.getResources().getDrawable(de.lanvovik.android.squeezecommander.R.drawable.actionbar_info), menu.getString(de.lanvovik.android.squeezecommander.R.string.MORE), new MoreActionListener(this));
		// Entries are added in this order (play, add to end, play next, more) before the popup's
		// b() call.
		actionPopup.a(playItem);
		actionPopup.a(addItem);
		actionPopup.a(playnextItem);
		actionPopup.a(moreItem);
		actionPopup.b();
	}
}
