/*
 * Plain holder for one history screen; every field except scrolled is final.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

/** A screen FlatMenu has left: its node, title, state, scroll position and the label of its back button. */
final class HistoryEntry {
	final MenuItem2 node;
	final String title;
	final Object extraState;
	final int position;
	/**
	 * The only field that can still change after the entry is built.
	 */
	boolean scrolled;
	final String backLabel;

	HistoryEntry(MenuItem2 node, String title, Object extraState, int position, boolean scrolled, String backLabel) {
		this.node = node;
		this.title = title;
		this.extraState = extraState;
		this.position = position;
		this.scrolled = scrolled;
		this.backLabel = backLabel;
	}
}
