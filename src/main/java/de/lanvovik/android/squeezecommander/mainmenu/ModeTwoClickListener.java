package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

/**
 * Sets play mode 2 on the holder's menu.
 */
final class ModeTwoClickListener implements View.OnClickListener {
	private ActionPopupListener holder; 
	ModeTwoClickListener(ActionPopupListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.menu.setPlayMode(2);
	}

}
