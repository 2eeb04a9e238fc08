/*
 * Button click handler that opens the preferences screen's dialog 1, the form for entering a new
 * additional server.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.view.View;

final class AddNewServerListener implements View.OnClickListener {
    private SqueezePreferences preferences;
    
    AddNewServerListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(View v) {
        preferences.showDialog(1);
    }
}
