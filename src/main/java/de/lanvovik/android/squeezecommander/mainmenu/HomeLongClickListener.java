/*
 * Long-press handler bound to one FlatMenu; a long press on any view it is attached to calls
 * goHome.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class HomeLongClickListener implements View.OnLongClickListener {
    private FlatMenu menu;

    HomeLongClickListener(FlatMenu menu) {
        this.menu = menu;
    }

    /**
     * Returning true consumes the long press, so no normal click follows it.
     */
    @Override
    public final boolean onLongClick(View v) {
        this.menu.goHome();
        return true;
    }
}
