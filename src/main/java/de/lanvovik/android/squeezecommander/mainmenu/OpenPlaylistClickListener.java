/*
 * Click handler that passes its FlatMenu to Helper.openNowPlaying; it keeps no state apart from
 * that menu.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.android.squeezecommander.util.Helper;

import android.view.View;

final class OpenPlaylistClickListener implements View.OnClickListener {
    private FlatMenu menu;

    OpenPlaylistClickListener(FlatMenu menu) {
        this.menu = menu;
    }

    /**
     * The clicked view is ignored; every click goes to Helper.openNowPlaying with fixed arguments.
     */
    @Override
    public final void onClick(View v) {
        Helper.openNowPlaying(this.menu, 1, false);
    }
}
