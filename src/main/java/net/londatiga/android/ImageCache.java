/*
 * Passes true for the vertical flag, and otherwise behaves on click exactly as ExitHandler does.
 */
package net.londatiga.android;

import android.app.Activity;

/** Demo: the second button's popup, with the items one below the other. */
class ImageCache extends ExitHandler {

	ImageCache(Activity activity, QuickActionItem first, QuickActionItem second) {
		super(activity, first, second, true);
	}
}
