package de.lanvovik.android.squeezecommander.browse;

import android.view.KeyEvent;
import android.widget.TextView;

/**
 * Every editor action goes to startSearch, with actionId and event ignored. The returned value
 * decides whether the action is consumed.
 */
final class EditorActionListener implements TextView.OnEditorActionListener {
    private SearchInputAdapter target;
    EditorActionListener(SearchInputAdapter target) {
        this.target = target;
    }

    @Override
    public final boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	    return this.target.startSearch(v);
    }
}
