/*
 * Receives the model of a server whose connection needs a user name and password.
 */
package de.lanvovik.android.squeezecommander.callbacks;

import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Told when a server asks for credentials.
 */
public interface AuthRequiredListener {
    void onAuthRequired(ServerModel serverModel);
}
