/*
 * Menu item with type code 8 that stores the text passed to setFilter as its value, so it can
 * serve as a FilterableLoader.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.android.squeezecommander.loader.FilterableLoader;

public final class ValueMenuAction extends MenuItem2 implements
		FilterableLoader {
	private String value;

	public ValueMenuAction() {
		super(8, null, (byte) 0);
	}

	@Override
	public final void setFilter(String filter) {
		value = filter;
	}

	public final String getValue() {
		return value;
	}
}
