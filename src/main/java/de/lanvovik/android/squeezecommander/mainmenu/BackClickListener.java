/*
 * Click handler bound to one FlatMenu; every click, from any view, calls goBack on that menu.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class BackClickListener implements View.OnClickListener {
    private FlatMenu menu;

    BackClickListener(FlatMenu menu) {
        this.menu = menu;
    }

    /**
     * Same behaviour as MenuActionListener.goBack().
     */
    @Override
    public final void onClick(View v) {
        this.menu.goBack();
    }
}
