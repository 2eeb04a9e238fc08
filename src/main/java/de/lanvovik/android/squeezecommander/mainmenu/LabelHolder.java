/*
 * Mutable wrapper around one label string, read and written directly within the package.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

public final class LabelHolder {
	String label;

	public LabelHolder(String label) {
		this.label = label;
	}
}
