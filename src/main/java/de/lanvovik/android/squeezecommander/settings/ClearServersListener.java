/*
 * Footer button handler that empties the in-memory additional-server list and refreshes the
 * adapter if one exists. The list is written to storage by the OK and Apply handlers.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.view.View;

final class ClearServersListener implements View.OnClickListener {
    private SqueezePreferences preferences;
    
    ClearServersListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(View v) {
        preferences.settings.getAdditionalServers().clear();
        
        if (preferences.serverAdapter != null) {
            preferences.serverAdapter.notifyDataSetChanged();
        }
    }
}
