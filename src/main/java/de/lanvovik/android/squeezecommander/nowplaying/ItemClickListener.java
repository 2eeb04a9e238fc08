/*
 * Handles taps on the players list. In normal mode the tapped entry selects a player or a server.
 * In edit mode the tap toggles that row's selection.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.widget.AdapterView;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * {@link AdapterView.OnItemClickListener} for the players list
 */
final class ItemClickListener implements AdapterView.OnItemClickListener {
	
	private MainActivity activity;
	
	ItemClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onItemClick(AdapterView aView, View view, int position, long id) {
		Object obj = activity.playersAdapter.getItem(position);
		// Nothing happens when the adapter returns null for the position.
		if(obj!=null) {
			// In edit mode a tap only toggles selection, so no player or server is switched.
			if(!activity.playersEditMode) {
				if(obj instanceof PlayerModel) {
					PlayerModel player = (PlayerModel) obj;
					MainActivity.updatePlayer(activity, player);
				} else if (obj instanceof ServerModel) {
					MainActivity.selectServer(activity, (ServerModel)obj);
				} else if (obj instanceof PlayerItem) {
					PlayerItem pi = (PlayerItem) obj;
					MainActivity.selectServer(activity, pi.item);
				}
			} else {
				activity.playersAdapter.toggleSelection(position);
			}
		}
	}
}
