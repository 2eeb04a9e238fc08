/*
 * Sends rating changes the user makes for the current song to the current player.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.RatingBar;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.comet.PlayerRequest;

final class RatingChangeListener implements
		RatingBar.OnRatingBarChangeListener {
	private MainActivity activity;

	RatingChangeListener(final MainActivity mainActivity) {
		super();
		this.activity = mainActivity;
	}

	@Override
	public final void onRatingChanged(final RatingBar ratingBar, float rating, boolean fromUser) {
		// Changes not made by the user are ignored, so setting the bar in code sends nothing back
		// to the player.
		if (this.activity.currentSong != null && fromUser) {
			PlayerModel player = SqueezeCommander.getCurrentPlayer();
			if (player != null) {
				// The star value is scaled by 20, so 3.5 stars sends 70 and 5 stars sends 100.
				PlayerRequest playerRequest = PlayerRequest.setRating(this.activity.currentSong.getId(),
						(int) (rating * 20));
				player.send(playerRequest);
			}
		}
	}
}
