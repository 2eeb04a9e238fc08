/*
 * Click handler for the popup's "more" entry; it sets the owning FlatMenu's play mode to 3 through
 * the parent ActionPopupListener.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;
import android.view.View.OnClickListener;

final class MoreActionListener implements OnClickListener
{
	private ActionPopupListener parent;

	MoreActionListener(ActionPopupListener actionPopupListener)
	{
		this.parent = actionPopupListener;
	}

	public final void onClick(View v)
	{
		this.parent.menu.setPlayMode(3);
	}
}
