/*
 * Handles a click on the shuffle button. If the current song carries a button at index 1 with
 * commands, that button takes over. Its overlay icon is flashed and its commands go to the current
 * player. Otherwise a quick-action popup offers shuffle off, by songs and by albums, each item
 * with its own listener.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.graphics.BitmapFactory;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.squeezer.Button;

final class ShuffleButtonClickListener implements View.OnClickListener {
	private MainActivity activity;

	ShuffleButtonClickListener(final MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(final View view) {
		if (this.activity.currentSong != null) {
			Button button = this.activity.currentSong.getButton(1);
			// Button.EMPTY, null, or a button without commands all count as no override and fall
			// through to the popup.
			if (button != null && button != Button.EMPTY && button.getCommands() != null) {
				int overlayDrawableResource = Helper.overlayDrawableFor(button.getIcon());
				// A resource id of 0 or less means the icon has no overlay drawable, so nothing is
				// flashed.
				if (overlayDrawableResource > 0) {
					OverlayPopup.showBitmapInActivity(this.activity,
							BitmapFactory.decodeResource(this.activity.getResources(), overlayDrawableResource));
				}
				PlayerModel player = SqueezeCommander.getCurrentPlayer();
				// The command list becomes the request's string array, in list order.
				PlayerRequest playerRequest = new PlayerRequest((String[]) button.getCommands().toArray(new String[0]));
				player.send(playerRequest);
				return;
			}
		}
		MainActivity activity = this.activity;
		// Each item pairs an icon and a label with the listener that sets that shuffle mode.
		net.londatiga.android.QuickAction popup = new net.londatiga.android.QuickAction(view, true);
		net.londatiga.android.ActionItem shuffleOffItem = new net.londatiga.android.ActionItem(
				activity.getResources().getDrawable(R.drawable.button_shuffle), activity
				.getString(R.string.SHUFFLE_OFF),
				new ShuffleOffClickListener(
						activity));
		net.londatiga.android.ActionItem shuffleSongsItem = new net.londatiga.android.ActionItem(
				activity.getResources().getDrawable(R.drawable.button_shuffle_pressed),
				activity.getString(R.string.SHUFFLE_ON_SONGS),
				new ShuffleSongsClickListener(activity));
		net.londatiga.android.ActionItem shuffleAlbumsItem = new net.londatiga.android.ActionItem(
				activity.getResources()
						.getDrawable(R.drawable.button_shuffle_album_pressed),
				activity.getString(R.string.SHUFFLE_ON_ALBUMS),
				new ShuffleAlbumsClickListener(activity));
		popup.addActionItem(shuffleOffItem);
		popup.addActionItem(shuffleSongsItem);
		popup.addActionItem(shuffleAlbumsItem);
		popup.show();
	}
}
