/*
 * Opens the root node's "more" child through the adapter's listener, and does nothing when either
 * the listener or that child is absent.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class MoreClickListener implements View.OnClickListener {

	private BrowseAdapter owner;

	MoreClickListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		MenuItem2 more = owner.model.rootNode.getChild("more");
		if (owner.listener != null && more != null) {
			owner.listener.onMenuItem(more);
		}
	}

}
