/*
 * Keeps FlatMenu in step with player and server selection. A player change on a different
 * connection clears the history; an empty history opens the home root, otherwise the history is
 * marked with the player id. A server change refreshes a plain-browse screen, and a menu reset
 * marks the history and hides the loading notice for the current player.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.callbacks.SelectionListener;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

final class PlayerListener implements SelectionListener {
    private FlatMenu menu;

    PlayerListener(FlatMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onMenuReset(PlayerModel player) {
        this.menu.markHistory(this.menu.settingsOpen, player.getPlayerId());
        // Reference comparison: the notice is hidden only when the reset belongs to the very
        // player object currently selected.
        if (this.menu.currentPlayer == player && (this.menu.screen instanceof MenuListFragment)) {
            View notice = this.menu.findViewById(R.id.loading_notice);
            if (notice != null) {
                notice.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public final void onPlayerChanged(PlayerModel player) {
        if (player != null) {
            // History survives switching between players that share a connection label; a first
            // player or a different connection starts fresh.
            if (this.menu.currentPlayer == null || !this.menu.currentPlayer.getConnection().getLabel()
                    .equals(player.getConnection().getLabel())) {
                this.menu.clearHistory();
            }
            this.menu.currentPlayer = player;
            // After clearHistory the history is empty, so a new connection always lands on the
            // home menu.
            if (this.menu.history.isEmpty()) {
                HomeItem root = new HomeItem(null, "home");
                this.menu.openActionWithHistory(true, null, root);
            } else {
                this.menu.markHistory(this.menu.settingsOpen, player.getPlayerId());
            }
        }
    }

    @Override
    public final void onServerChanged(ServerModel item) {
        if (item != null && this.menu.screen != null && (this.menu.screen.menuItem instanceof NativeMenuItem) && (
                (NativeMenuItem) this.menu.screen.menuItem).isPlainBrowse()) {
            this.menu.refreshCurrentScreen(true, null);
        }
    }
}
