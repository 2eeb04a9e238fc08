/*
 * Unnamed menu item of type 11 wrapping an arbitrary value; its index starts at 0 and is never
 * changed here.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * Menu item that holds a value.
 */
public final class ValueItem extends MenuItem2 {
	private Object value;
	private int index = 0;

	public ValueItem(Object value) {
		super(11, null, (byte) 0);
		this.value = value;
	}

	public final int getIndex() {
		return index;
	}

	public final Object getValue() {
		return value;
	}
}
