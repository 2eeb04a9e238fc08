/*
 * Per-row view cache. The title field is visible to the package and is assigned by whoever builds
 * the row, not by the constructor.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.TextView;

/**
 * Holds the title view of a server row. The row is kept but not read here.
 */
final class ServerEndViewHolder extends de.lanvovik.android.squeezecommander.menu.ValueHolder {
	private NowPlayingController row;
	TextView title;

	ServerEndViewHolder(NowPlayingController row) {
		this.row = row;
	}
}
