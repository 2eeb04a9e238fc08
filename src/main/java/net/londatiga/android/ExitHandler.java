/*
 * Builds a new QuickAction popup on each click from the clicked view and the vertical flag, and
 * adds the two items in the order given. ImageCache and ThirdButtonListener choose the flag
 * through the constructors.
 */
package net.londatiga.android;

import android.app.Activity;
import android.view.View;

/** Demo: a button that shows a quick-action popup with the two demo items. */
class ExitHandler implements View.OnClickListener {
	final Activity activity;
	private final QuickActionItem first, second;
	private final boolean vertical;

	ExitHandler(Activity activity, QuickActionItem first, QuickActionItem second) {
		this(activity, first, second, false);
	}

	ExitHandler(Activity activity, QuickActionItem first, QuickActionItem second, boolean vertical) {
		this.activity = activity;
		this.first = first;
		this.second = second;
		this.vertical = vertical;
	}

	@Override
	public void onClick(View v) {
		QuickAction popup = new QuickAction(v, vertical);
		popup.addActionItem(first);
		popup.addActionItem(second);
		popup.show();
	}
}
