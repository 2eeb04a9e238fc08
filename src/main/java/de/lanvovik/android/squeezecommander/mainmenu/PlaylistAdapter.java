/*
 * Shows an empty-playlist status text when loading reports zero items in total and clears the
 * status otherwise, then passes the progress on to the base adapter.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.os.Handler;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.loader.AbstractLoader;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.util.Strings;

public final class PlaylistAdapter extends MenuAdapterBase {
	public PlaylistAdapter(Handler handler, AbstractLoader loader, LoadListener listener) {
		super(handler, loader, listener, null);
	}

	@Override
	public final void onProgress(int totalCount, int remaining) {
		if (totalCount==0) {
			setStatusText(Strings.getString(R.string.PLAYLIST_EMPTY));
		} else {
			setStatusText((String)null);
		}
	    // The status is updated before the base handling runs.
	    super.onProgress(totalCount, remaining);
    }
}
