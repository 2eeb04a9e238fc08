package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class RefreshClickListener2 implements View.OnClickListener {

	private BrowseAdapter owner;
	RefreshClickListener2(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View button) {
		// The list is redrawn after power is toggled, to show the change.
		SqueezeCommander.togglePower();
		owner.notifyDataSetChanged();
	}
}
