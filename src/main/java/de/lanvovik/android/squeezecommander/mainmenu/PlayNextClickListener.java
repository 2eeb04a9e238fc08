/*
 * Click handler holding an ActionPopupListener; every click, whatever view sent it, passes mode 2
 * to that holder's menu.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

/**
 * Sets play mode 2 on the holder's menu.
 */
final class PlayNextClickListener implements View.OnClickListener {
	private ActionPopupListener holder; 
	PlayNextClickListener(ActionPopupListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.menu.setPlayMode(2);
	}

}
