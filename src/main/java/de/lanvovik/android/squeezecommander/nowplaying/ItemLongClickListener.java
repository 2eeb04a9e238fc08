/*
 * Handles long presses on the players list. A long press on a player makes it the current one and
 * opens its settings.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.widget.AdapterView;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Helper;

/**
 * {@link AdapterView.OnItemLongClickListener} for the players list
 *
 */
final class ItemLongClickListener implements AdapterView.OnItemLongClickListener {
	private MainActivity activity;
	
	ItemLongClickListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final boolean onItemLongClick(AdapterView aView, View view, int position, long id) {
		Object obj = activity.playersAdapter.getItem(position);
		// The player is made current before its settings screen opens, so the settings apply to
		// the pressed player.
		if(obj instanceof PlayerModel) {
			PlayerModel player = (PlayerModel) obj;
			MainActivity.updatePlayer(activity, player);
			Helper.openPlayerSettings(activity, player);
			return true;
		}
		// Returning false for non-player rows leaves the long press unconsumed.
		return false;
	}
}
