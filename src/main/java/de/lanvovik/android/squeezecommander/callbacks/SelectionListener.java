package de.lanvovik.android.squeezecommander.callbacks;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Notified when a PlayerModel is selected or deselected, or a ServerModel is chosen.
 */
public interface SelectionListener {
    void onSelect(PlayerModel p);
    void onSelectPlayer(ServerModel serverModel);
    void onDeselect(PlayerModel p);
}
