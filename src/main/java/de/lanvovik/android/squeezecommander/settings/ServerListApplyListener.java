/*
 * Apply button handler of the server-list dialog. It saves the additional servers and clears the
 * activity's list-view reference, leaving the preferences screen open.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;

final class ServerListApplyListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    
    ServerListApplyListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        preferences.settings.saveAdditionalServers(preferences);
        
        preferences.serverListView = null;
    }
}
