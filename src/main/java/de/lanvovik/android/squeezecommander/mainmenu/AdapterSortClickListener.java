package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class AdapterSortClickListener implements View.OnClickListener {

	private BrowseAdapter owner;

	AdapterSortClickListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		// Same sort as the editor listener; the result is ignored.
		BrowseAdapter.submitTextInput(owner, v);
	}

}
