/*
 * Click handler that calls MainActivity.showCurrentTrackMenu with the activity given at
 * construction, whichever view was clicked.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

/**
 * Any click on the bound view activates the activity's current player.
 */
final class TrackMenuClickListener implements View.OnClickListener {
	TrackMenuClickListener(MainActivity activity) {
		super();
		this.activity = activity;
	}

    private MainActivity activity;

    @Override
    public final void onClick(View v) {
       MainActivity.showCurrentTrackMenu(this.activity);
    }
}
