/*
 * Click handler that passes the clicked view and its BrowseAdapter to the static submitTextInput.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class TextInputClickListener implements View.OnClickListener {

	private BrowseAdapter owner;

	TextInputClickListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onClick(View v) {
		// Same sort as the editor listener; the result is ignored.
		BrowseAdapter.submitTextInput(owner, v);
	}

}
