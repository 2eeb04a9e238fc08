/*
 * Submits the search when the text field fires an editor action; submitSearch's result tells the
 * framework whether the action was consumed.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.KeyEvent;
import android.widget.TextView;

final class SearchEditorListener implements TextView.OnEditorActionListener {

	private MainMenuAdapter owner;

	SearchEditorListener(MainMenuAdapter outer) {
		this.owner = outer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		return owner.submitSearch(v);
	}
}
