/*
 * Click handler that toggles shuffled play through a static call, so the change is global; the
 * adapter is held only to be notified afterwards.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class ShuffleToggleClickListener implements View.OnClickListener {

	private BrowseAdapter owner;
	ShuffleToggleClickListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View button) {
		// The list is redrawn after power is toggled, to show the change.
		SqueezeCommander.togglePlayShuffled();
		owner.notifyDataSetChanged();
	}
}
