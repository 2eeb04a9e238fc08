/*
 * Drag-start callback for the players TouchListView. It only raises the adapter's dragging flag;
 * the from and to positions are not read.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import com.commonsware.cwac.tlv.TouchListView;

final class PlayersDragListener implements TouchListView.DragListener {
	private MainActivity activity;

	PlayersDragListener(MainActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void drag(int i, int j) {
		// Marks the player list as dragging. PlayersDropListener clears this on drop.
		activity.playersAdapter.setDragging(true);
	}
}
