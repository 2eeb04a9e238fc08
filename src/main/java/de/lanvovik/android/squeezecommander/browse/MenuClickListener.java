/*
 * Forwards every click to the search adapter's startSearch with the clicked view and ignores the
 * result.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.view.View;

final class MenuClickListener implements View.OnClickListener {
    private SearchInputAdapter target; 
    MenuClickListener(SearchInputAdapter target) {
        this.target = target;
    }

    @Override
    public final void onClick(View v) {
    	this.target.startSearch(v);
    }
}
