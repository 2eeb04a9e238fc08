/*
 * Click handler that passes the clicked view and its BrowseAdapter to the static
 * submitSearchInput.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class SearchInputClickListener implements View.OnClickListener {

	private BrowseAdapter owner;

	SearchInputClickListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		// Same submit as the editor listener; the result is ignored.
		BrowseAdapter.submitSearchInput(owner, v);
	}

}
