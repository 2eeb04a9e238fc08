/*
 * Uses the three-argument ExitHandler constructor, so the vertical flag is false.
 */
package net.londatiga.android;

import android.app.Activity;

/** Demo: the third button's popup. */
class ThirdButtonListener extends ExitHandler {

	ThirdButtonListener(Activity activity, QuickActionItem first, QuickActionItem second) {
		super(activity, first, second);
	}
}
