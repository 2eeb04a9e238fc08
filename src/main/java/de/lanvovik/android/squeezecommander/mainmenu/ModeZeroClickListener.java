package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

/**
 * Sets play mode 0 on the holder's menu.
 */
final class ModeZeroClickListener implements View.OnClickListener {
	private ActionPopupListener holder; 
	ModeZeroClickListener(ActionPopupListener holder) {
		this.holder = holder;
	}

	@Override
	public final void onClick(View v) {
		holder.menu.setPlayMode(0);
	}

}
