/*
 * Per-row view cache for a player row. The title and toggle fields are visible to the package and
 * stay null until the caller assigns them.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * Holds a player row's title and toggle views. The row is kept but not read.
 */
final class SyncGroupViewHolder extends de.lanvovik.android.squeezecommander.menu.ValueHolder {
	private NowPlayingController row;
	TextView title;
	ToggleButton toggle;

	SyncGroupViewHolder(NowPlayingController row) {
		this.row = row;
	}
}
