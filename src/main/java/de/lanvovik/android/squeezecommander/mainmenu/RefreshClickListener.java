package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener {
    private FlatMenu menu;

    RefreshClickListener(FlatMenu menu) {
        this.menu = menu;
    }

    /**
     * Same behaviour as MenuActionListener.refresh(): refresh means goBack().
     */
    @Override
    public final void onClick(View v) {
        this.menu.goBack();
    }
}
