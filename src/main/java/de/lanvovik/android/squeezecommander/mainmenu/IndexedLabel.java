package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * A label together with the index it belongs to.
 */
public final class IndexedLabel {

	/**
	 * The index of the label.
	 */
	int index;

	/**
	 * The label text.
	 */
	String label;

	/**
	 * Fields are package-private, so classes in this package read them directly.
	 */
	public IndexedLabel(int index, String label) {
		this.index = index;
		this.label = label;
	}
}
