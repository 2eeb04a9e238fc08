/*
 * A ListMenu for an ArgumentMenuAction whose only content is the cover for the action's argument,
 * shown when the content loads. Unload and refresh do nothing.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;

public final class ItemMenu extends ListMenu {

	private String argument;

	public ItemMenu(Context context,
			Handler handler, ArgumentMenuAction menuAction) {
		super(context, menuAction, handler);
		argument = menuAction.getArgument();
	}

	@Override
	public final void unload() {
		// Nothing to unload.
	}

	@Override
	public final void refreshContent() {
		// Nothing to refresh.
	}

	@Override
	public final void loadContent() {
		showCover(argument);
	}

}
