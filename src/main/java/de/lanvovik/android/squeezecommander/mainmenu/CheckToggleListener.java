/*
 * Toggles edit mode on a MenuListFragment screen and gives the edit button the checked or the
 * plain background to match; on other screens a click does nothing.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;

final class CheckToggleListener implements View.OnClickListener {

    private FlatMenu menu;

    CheckToggleListener(FlatMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        if (this.menu.screen instanceof MenuListFragment) {
            ((MenuListFragment) this.menu.screen).toggleEditMode();
            // The mode is read after toggling, so the button shows the new state.
            if (((MenuListFragment) this.menu.screen).isEditMode()) {
                this.menu.editButton.setBackgroundResource(R.drawable.actionbar_btn_checked);
            } else {
                this.menu.editButton.setBackgroundResource(R.drawable.actionbar_btn);
            }
        }
    }
}
