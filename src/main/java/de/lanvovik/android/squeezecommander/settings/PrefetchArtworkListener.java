/*
 * Yes handler of the prefetch-artwork prompt, shown when automatic prefetch is switched on. A
 * click asks the shared registry to fetch all album art at once.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class PrefetchArtworkListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    
    PrefetchArtworkListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SqueezeCommander.getRegistry().fetchAllAlbumArt();
    }
}
