/*
 * Groups the widgets of one player entry shown by NowPlayingController and keeps the controller
 * that created it. It has no setters, so code in this package assigns and reads the
 * package-private fields directly.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.menu.ValueHolder;

/**
 * View holder used by the {@link NowPlayingController}
 *
 */
final class PlayerViewHolder extends ValueHolder {
	TextView titleText;
	View infoPanel;
	View controlsPanel;
	/**
	 * Unlike the other two panels this one is typed as a ViewGroup, so it can hold child views.
	 */
	ViewGroup overlayPanel;
	ImageView artwork;
	ToggleButton playToggle;
	ToggleButton powerToggle;
	ImageButton nextButton;
	ImageButton prevButton;
	SeekBar progressBar;
	private NowPlayingController controller;
	
	PlayerViewHolder(NowPlayingController controller) {
		this.controller = controller;
	}
}
