/*
 * Shows a short toast naming the chosen item when the view is clicked, using the activity given at
 * construction as its context.
 */
package net.londatiga.android;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

/** Demo: the "Users & Groups" item says that it was chosen. */
class UsersGroupsItemListener implements View.OnClickListener {
	private final Activity activity;

	UsersGroupsItemListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Toast.makeText(activity, "Users & Groups selected", Toast.LENGTH_SHORT).show();
	}
}
