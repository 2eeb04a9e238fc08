/*
 * Keeps the controller's list of selected players in step with one player's check box.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.CompoundButton;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;

final class SelectionCheckListener implements CompoundButton.OnCheckedChangeListener {
	private NowPlayingController controller;
	private PlayerModel item;
	
	SelectionCheckListener(NowPlayingController controller, PlayerModel item) {
		this.controller = controller;
		this.item = item;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if(isChecked) {
			// The contains check keeps the list free of duplicates when the box is checked again.
			// Unchecking removes the player, or does nothing if it is absent.
			if(!controller.selectedItems.contains(item)) {
				controller.selectedItems.add(item);
			}
		} else {
			controller.selectedItems.remove(item);
		}
	}
}
