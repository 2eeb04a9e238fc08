/*
 * Forwards a click on the search button to the main menu adapter's submitSearch, passing the
 * clicked view.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class SearchClickListener implements View.OnClickListener {

	private MainMenuAdapter owner;

	SearchClickListener(MainMenuAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		owner.submitSearch(v);
	}
}
