/*
 * Editor-action handler for the text input; actionId and event are ignored, so every editor action
 * submits, not only a done key.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.KeyEvent;
import android.widget.TextView;

final class TextInputEditorListener implements TextView.OnEditorActionListener {

	private BrowseAdapter owner;

	TextInputEditorListener(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// submitTextInput decides whether the editor action is treated as handled.
		return BrowseAdapter.submitTextInput(owner, v);
	}
}
