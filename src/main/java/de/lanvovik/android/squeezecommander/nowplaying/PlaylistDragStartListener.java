package de.lanvovik.android.squeezecommander.nowplaying;

import com.commonsware.cwac.tlv.TouchListView;

final class PlaylistDragStartListener implements TouchListView.DragListener {
	private MainActivity activity;

	PlaylistDragStartListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void drag(int i, int j) {
		// Marks the player list as dragging. PlaylistDropMoveListener clears this on drop.
		activity.playersAdapter.setDragging(true);
	}
}
