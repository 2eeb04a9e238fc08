/*
 * Holds one menu key string, readable within the package.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

public final class MenuKey {
    String key;

    public MenuKey(String key) {
    	this.key = key;
	}
}
