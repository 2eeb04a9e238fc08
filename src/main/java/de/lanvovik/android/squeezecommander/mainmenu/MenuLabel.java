/*
 * Holds one menu label string, readable within the package.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

public class MenuLabel {
	String label;

	public MenuLabel(String label) {
		this.label = label;
	}
}
