/*
 * Implements MenuView for FlatMenu, turning navigation, back, window-type and dismiss requests
 * from list screens into actions on the menu activity and its current screen.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.android.squeezecommander.util.Helper;

import android.view.GestureDetector;
import android.view.View;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Strings;

final class MenuActionListener implements MenuView {
    private FlatMenu menu;

    MenuActionListener(FlatMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void navigate(MenuItem2 item) {
        if (item != null) {
            // Without a selected player, navigation is refused unless the current screen's item is
            // a RegisterCommand or a LabelSource with a non-null label, for example a HomeItem
            // built with a player id; the user is told and sent to Now Playing instead.
            if (SqueezeCommander.getCurrentPlayerEntry() == null && this.menu.screen != null && !(this.menu.screen.menuItem instanceof RegisterCommand) && (!(this.menu.screen.menuItem instanceof LabelSource) || ((LabelSource) this.menu.screen.menuItem).getLabel() == null)) {
                Toast.makeText(this.menu, Strings.getString(R.string.NO_PLAYER_SELECTED), Toast.LENGTH_LONG).show();
                Helper.openNowPlaying(this.menu, 0, true);
            } else {
                // Activation carries down: an item opened from an activated screen is activated
                // too.
                if (this.menu.screen != null && this.menu.screen.isActivated()) {
                    item.activate();
                }
                this.menu.openAction(item);
            }
        }
    }

    @Override
    public final void goBack() {
        this.menu.goBack();
    }

    @Override
    public final void setWindowType(int windowType) {
        if (this.menu.screen != null) {
            MenuItem2 item = this.menu.screen.menuItem;
            if (item != null) {
                item.setWindowType(windowType);
                // The play mode button is shown only for window type 1, the single-window case.
                if (item.isSingleWindow()) {
                    this.menu.playModeButton.setVisibility(View.VISIBLE);
                } else {
                    this.menu.playModeButton.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public final GestureDetector getGestureDetector() {
        return this.menu.gestureDetector;
    }

    @Override
    public final void dismiss() {
        // Dismissal uses the same message and Now Playing redirect as a refused navigation.
        Toast.makeText(this.menu, Strings.getString(R.string.NO_PLAYER_SELECTED), Toast.LENGTH_LONG).show();
        Helper.openNowPlaying(this.menu, 0, true);
    }
}
