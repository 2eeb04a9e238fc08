package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

final class CoverClickListener implements View.OnClickListener {
    private ListMenu menu;

    CoverClickListener(ListMenu menu) {
        this.menu = menu;
    }

    /**
     * A tap triggers actionListener.goBack(); after release() actionListener is null and taps are
     * ignored.
     */
    @Override
    public final void onClick(View v) {
        if (this.menu.actionListener != null) {
            this.menu.actionListener.goBack();
        }
    }
}
