package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class PowerToggleClickListener implements View.OnClickListener {

	private BrowseAdapter owner;
	PowerToggleClickListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View button) {
		// The list is redrawn after power is toggled, to show the change.
		SqueezeCommander.togglePower();
		owner.notifyDataSetChanged();
	}
}
