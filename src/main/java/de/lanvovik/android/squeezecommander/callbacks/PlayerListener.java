package de.lanvovik.android.squeezecommander.callbacks;

import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Receives a ServerModel through onPlayer.
 */
public interface PlayerListener {
    void onPlayer(ServerModel serverModel);
}
