/*
 * Handles a click on the action button: on the home node of a MenuListFragment it asks the screen
 * listener, if one is set, to open a new ValueMenuAction; on any other screen it hides the search
 * field.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class ActionClickListener implements View.OnClickListener {
    private FlatMenu menu;

    ActionClickListener(FlatMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        if (this.menu.screen instanceof MenuListFragment && ((MenuListFragment) this.menu.screen).isHomeNode()) {
            if (this.menu.screenListener != null) {
                this.menu.screenListener.navigate(new ValueMenuAction());
            }
        } else {
            this.menu.showSearchField(false);
        }
    }
}
