package de.lanvovik.android.squeezecommander.nowplaying;

import de.lanvovik.android.squeezecommander.mainmenu.MenuAdapterBase;

/** What MainActivity keeps across a configuration change: the page, the playlist and its scroll state. */
final class RetainedState {
	final int screen;
	final MenuAdapterBase playlistMenu;
	final long savedTime;
	final int savedPosition;

	RetainedState(int screen, MenuAdapterBase playlistMenu, long savedTime, int savedPosition) {
		this.screen = screen;
		this.playlistMenu = playlistMenu;
		this.savedTime = savedTime;
		this.savedPosition = savedPosition;
	}
}
