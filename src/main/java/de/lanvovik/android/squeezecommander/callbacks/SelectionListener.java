package de.lanvovik.android.squeezecommander.callbacks;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Notified when the current player or server changes, or a player's menu is reset.
 */
public interface SelectionListener {
    void onMenuReset(PlayerModel p);
    void onServerChanged(ServerModel serverModel);
    void onPlayerChanged(PlayerModel p);
}
