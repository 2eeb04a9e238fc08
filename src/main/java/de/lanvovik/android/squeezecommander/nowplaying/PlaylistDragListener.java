/*
 * Receives drag updates from the playlist's TouchListView and only logs the from and to positions;
 * the list itself is reordered by PlaylistDropListener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.util.Log;

import com.commonsware.cwac.tlv.TouchListView;

final class PlaylistDragListener implements TouchListView.DragListener {
	private MainActivity activity;

	PlaylistDragListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void drag(int f, int t) {
		Log.d("MainActivity", "Playlist drag, f=" + f + ", t=" + t);
	}
}
