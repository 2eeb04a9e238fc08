/*
 * Hides the keyboard for the menu's search field, then hands the editor action to the list
 * adapter, which must be a SearchableMenuItem. The adapter's answer decides whether the action is
 * consumed.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.KeyEvent;
import android.widget.TextView;

final class FlatMenuEditorListener implements TextView.OnEditorActionListener {
	private FlatMenu menu;
	private ListMenu adapter;

	FlatMenuEditorListener(FlatMenu menu, ListMenu adapter) {
		this.menu = menu;
		this.adapter = adapter;
	}

	@Override
	public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		SearchableMenuItem searchable = (SearchableMenuItem) this.adapter;
		this.menu.hideKeyboard(this.menu.searchText);
		return searchable.onEditorAction(v, actionId, event);

	}

}
