/*
 * Opens the track menu on a long press of a playlist row, but only outside edit mode.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;

final class PlaylistItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private MainActivity activity;

	PlaylistItemLongClickListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onItemLongClick(AdapterView adapter, View view, int i,
			long l) {
		if (activity.playlistEditMode)
			return false;
		Object obj = adapter.getItemAtPosition(i);
		// Only rows backed by a Cursor open the menu, with the position and the cursor's columns 3
		// and 2. Returning true marks the press as handled; false lets the list treat it normally.
		if (obj instanceof Cursor) {
			Cursor cursor = (Cursor) obj;
			activity.showTrackMenu(i, cursor.getString(3), cursor.getInt(2));
			return true;
		}
		return false;
	}
}
