/*
 * OK button handler of the server-list dialog. It saves the servers and clears the list-view
 * reference as Apply does, then closes the preferences activity only when at least one additional
 * server exists.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;

final class ServerListOkListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    
    ServerListOkListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        preferences.settings.saveAdditionalServers(preferences);
        
        preferences.serverListView = null;
        
        if (!preferences.settings.getAdditionalServers().isEmpty()) {
            preferences.finish();
        }
    }
}
