package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class ModeClickListener implements View.OnClickListener {
    private FlatMenu menu;

    ModeClickListener(FlatMenu menu) {
        this.menu = menu;
    }

    /**
     * The clicked view is ignored; every click goes to FlatMenu.navigateTo with fixed arguments.
     */
    @Override
    public final void onClick(View v) {
        FlatMenu.navigateTo(this.menu, 1, false);
    }
}
