/*
 * Confirm handler of the clear-cache dialog. It runs only when OK is pressed and clears all caches
 * through Helper, using the activity as context.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.util.Helper;

final class ClearCacheListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    
    ClearCacheListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        Helper.clearAllCaches(preferences);
    }
}
