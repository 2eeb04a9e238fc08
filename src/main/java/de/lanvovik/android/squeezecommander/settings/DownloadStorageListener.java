/*
 * Handles a pick in the download-storage single-choice dialog. The chosen directory is saved only
 * if it exists as a directory and is writable; otherwise a toast names the directory.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Strings;

import java.io.File;

final class DownloadStorageListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    
    DownloadStorageListener(final SqueezePreferences preferences) {
        this.preferences = preferences;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // which is the item index. It lines up with storagePaths because the dialog's labels are
        // built from storageLabels in the same order.
        String dir = AppSettings.storagePaths[which];
        
        File f = new File(dir);
        
        if (!f.isDirectory() || !f.canWrite()) {
            Toast.makeText(preferences, Strings.getFormattedString(R.string.UNABLE_TO_WRITE_TO_X, dir), Toast.LENGTH_SHORT).show();
        } else {
            preferences.settings.setDownloadStorage(preferences, AppSettings.storagePaths[which]);
            
            // Only a successful pick closes the dialog; after a failed pick it stays open so
            // another location can be chosen.
            preferences.dismissDialog(4);
        }
    }
}
