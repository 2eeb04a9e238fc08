/*
 * Confirm handler for saving the playlist. It reads the name typed into the dialog's root view and
 * asks the current sync group's master player to save under that name. It then reports the result
 * with a short toast on the host activity.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Strings;

/**
 * Dialog button handler that saves the current playlist under the name typed into the dialog's
 * playlist_name field.
 */
final class SavePlaylistConfirmListener
        implements DialogInterface.OnClickListener {

    private SavePlaylistClickListener host;
    private View rootView;

    SavePlaylistConfirmListener(SavePlaylistClickListener host, View rootView) {
        this.host = host;
        this.rootView = rootView;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        try {
            // The field is looked up on each click, so the name is whatever the field holds when
            // the button is pressed.
            TextView nameText = (TextView) rootView.findViewById(R.id.playlist_name);
            // Without that view nothing is saved and no toast is shown.
            if (nameText != null) {
                // An empty name is passed on unchanged; only the result of sendSavePlaylist
                // decides which toast appears.
                String saveName = nameText.getText().toString();
                // A false result shows the can't-write message. Any exception is only logged, with
                // no toast.
                if (SqueezeCommander.getCurrentPlayerEntry().getMaster().sendSavePlaylist(saveName)) {
                    Toast.makeText(this.host.activity, Strings.getFormattedString(R.string.SAVED_THIS_PLAYLIST_AS, saveName), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(this.host.activity, Strings.getString(R.string.PLAYLIST_CANT_WRITE), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
