package de.lanvovik.android.squeezecommander.nowplaying;

import android.graphics.BitmapFactory;
import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.OverlayPopup;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.squeezer.Button2;

/**
 * Shuffle button that runs the player-defined button 1 command if present, and otherwise offers a
 * popup with off, songs and albums.
 */
final class ShuffleButtonClickListener implements View.OnClickListener {
	private MainActivity activity;

	ShuffleButtonClickListener(final MainActivity mainActivity) {
		this.activity = mainActivity;
	}

	@Override
	public final void onClick(final View view) {
		if (this.activity.currentPlayer != null) {
			Button2 button = this.activity.currentPlayer.getButton(1);
			// Button2.EMPTY or a null command counts as no custom button and leads to the popup.
			if (button != null && button != Button2.EMPTY && button.getCommands() != null) {
				int overlayDrawableResource = Helper.overlayDrawableFor(button.getIcon());
				// The overlay is shown only for a positive drawable id. The command is sent
				// regardless.
				if (overlayDrawableResource > 0) {
					OverlayPopup.showBitmapInActivity(this.activity,
							BitmapFactory.decodeResource(this.activity.getResources(), overlayDrawableResource));
				}
				PlayerModel player = SqueezeCommander.getCurrentPlayer();
				PlayerRequest playerRequest = new PlayerRequest((String[]) button.getCommands().toArray(new String[0]));
				player.send(playerRequest);
				// Returning here keeps the shuffle popup from opening after the custom command.
				return;
			}
		}
		MainActivity activity = this.activity;
		net.londatiga.android.i popup = new net.londatiga.android.i(view, true);
		net.londatiga.android.b shuffleOffItem = new net.londatiga.android.b(
				activity.getResources().getDrawable(R.drawable.button_shuffle), activity
				.getString(R.string.SHUFFLE_OFF),
				new PlayerClickListener(
						activity));
		net.londatiga.android.b shuffleSongsItem = new net.londatiga.android.b(
				activity.getResources().getDrawable(R.drawable.button_shuffle_pressed),
				activity.getString(R.string.SHUFFLE_ON_SONGS),
				new MainActivityClickListener(activity));
		net.londatiga.android.b shuffleAlbumsItem = new net.londatiga.android.b(
				activity.getResources()
						.getDrawable(R.drawable.button_shuffle_album_pressed),
				activity.getString(R.string.SHUFFLE_ON_ALBUMS),
				new ShuffleAlbumsClickListener(activity));
		popup.a(shuffleOffItem);
		popup.a(shuffleSongsItem);
		popup.a(shuffleAlbumsItem);
		popup.b();
	}
}
