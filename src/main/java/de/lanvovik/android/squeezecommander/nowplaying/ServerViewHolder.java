/*
 * Groups the widgets of one server entry for NowPlayingController and keeps the controller that
 * created it; the widget fields are package-private and assigned directly.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.menu.ValueHolder;

final class ServerViewHolder extends ValueHolder {
	ServerViewHolder(NowPlayingController adapter) {
		super();
		this.adapter = adapter;
	}
	
	private NowPlayingController adapter;
	
	TextView serverName;
    ImageButton powerButton;
	View moreButton;
}
