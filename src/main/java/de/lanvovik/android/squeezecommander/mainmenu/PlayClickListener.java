/*
 * Click handler holding an ActionPopupListener; every click, whatever view sent it, passes mode 0
 * to that holder's menu.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

/**
 * Sets play mode 0 on the holder's menu.
 */
final class PlayClickListener implements View.OnClickListener {
	private ActionPopupListener holder; 
	PlayClickListener(ActionPopupListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.menu.setPlayMode(0);
	}

}
