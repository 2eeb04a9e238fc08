/*
 * Holder built from MainActivity's state and handed back after a configuration change. Every field
 * is final and set once in the constructor.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import de.lanvovik.android.squeezecommander.loader.PagedCursorLoader;
import de.lanvovik.android.squeezecommander.mainmenu.MenuAdapterBase;

/** What MainActivity keeps across a configuration change: the page, the playlist with its loader and its scroll state. */
final class RetainedState {
	final int screen;
	final MenuAdapterBase playlistMenu;
	final PagedCursorLoader playlistRequest;
	/**
	 * Time and position are stored exactly as given; the constructor checks no range.
	 */
	final long savedTime;
	final int savedPosition;

	RetainedState(int screen, MenuAdapterBase playlistMenu, PagedCursorLoader playlistRequest, long savedTime, int savedPosition) {
		this.screen = screen;
		this.playlistMenu = playlistMenu;
		this.playlistRequest = playlistRequest;
		this.savedTime = savedTime;
		this.savedPosition = savedPosition;
	}
}
