/*
 * Opens a save-playlist-as dialog whose body is inflated from its own layout. The same inflated
 * view is given both to the dialog and to the SavePlaylistConfirmListener, so the OK handler works
 * on the very widgets the user sees.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Strings;

final class SavePlaylistClickListener implements View.OnClickListener {
	final MainActivity activity;

	SavePlaylistClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(View view) {
		LayoutInflater inflater = LayoutInflater
				.from(activity);
		// The view is inflated with a null parent and is not attached, because the dialog hosts
		// it; the layout root's own layout parameters are therefore not applied.
		View iview = inflater.inflate(R.layout.alert_dialog_save_playlist_as,
				null, false);
		AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
		// Cancel does nothing. Saving only happens through SavePlaylistConfirmListener on OK.
		dialog
				.setView(iview)
				.setTitle(R.string.SAVE_PLAYLIST)
				.setPositiveButton(Strings.getString(R.string.OK),
						new SavePlaylistConfirmListener(this, iview))
				.setNegativeButton(Strings.getString(R.string.CANCEL), null)
				.setCancelable(true).show();
	}
}
