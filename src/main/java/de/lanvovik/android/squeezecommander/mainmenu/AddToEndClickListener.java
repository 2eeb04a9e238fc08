/*
 * Click handler holding an ActionPopupListener; every click, whatever view sent it, passes mode 1
 * to that holder's menu.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

/**
 * Sets play mode 1 on the holder's menu.
 */
final class AddToEndClickListener implements View.OnClickListener {
	private ActionPopupListener holder; 
	AddToEndClickListener(ActionPopupListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.menu.setPlayMode(1);
	}

}
