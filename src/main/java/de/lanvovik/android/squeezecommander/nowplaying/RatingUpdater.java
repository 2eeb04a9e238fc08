/*
 * Runnable that runs on the UI thread, reads "ratingpercentage" from a player message and shows
 * the value on the activity's rating bar.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.format.json.model.JsonItem;

final class RatingUpdater implements Runnable {
	private PlayerEventListener listener;
	private JsonItem item;
	
	RatingUpdater(PlayerEventListener listener, JsonItem item) {
		this.listener = listener;
		this.item = item;
	}
	
	@Override
	public final void run() {
		if(item!=null) {
			if(item.has("ratingpercentage")) {
				int rating = item.getInt("ratingpercentage");
				// The percentage is divided by 20, so 80 becomes 4.0 and 100 becomes 5.0. The bar
				// is shown only when a rating is present and is never hidden here.
				listener.host.activity.ratingBar.setRating(((float)rating)/20f);
				listener.host.activity.ratingBar.setVisibility(View.VISIBLE);
			}
		}
	}
}
