/*
 * Editor-action handler for the search input; actionId and event are ignored, so every editor
 * action submits, not only a search key.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchInputEditorListener implements TextView.OnEditorActionListener {

	private BrowseAdapter owner;

	SearchInputEditorListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// submitSearchInput decides whether the editor action is treated as handled.
		return BrowseAdapter.submitSearchInput(owner, v);
	}

}
