package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.KeyEvent;
import android.widget.TextView;

final class AdapterSortEditorListener implements TextView.OnEditorActionListener {

	private BrowseAdapter owner;

	AdapterSortEditorListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// submitTextInput decides whether the editor action is treated as handled.
		return BrowseAdapter.submitTextInput(owner, v);
	}
}
