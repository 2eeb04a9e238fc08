package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.format.json.model.JsonItem;

/**
 * A menu item that holds its data in a JSON structure
 */
public final class ServerActionItem extends MenuItem2 {
	private JsonItem data;

	/**
	 * Type 9. getData() returns the same JsonItem object that was passed in.
	 */
	public ServerActionItem(String name, JsonItem data) {
		super(9, name);
		this.data = data;
	}

	public final JsonItem getData() {
		return data;
	}
}
