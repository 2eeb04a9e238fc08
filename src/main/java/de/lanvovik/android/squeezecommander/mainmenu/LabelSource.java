/*
 * Contract for any object that can supply a display label string when asked.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

public interface LabelSource {
	public abstract String getLabel();
}
