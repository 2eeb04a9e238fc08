package de.lanvovik.squeezer;

public class Item {
	private int id;
	private String type;

	/**
	 * @return the id
	 */
	public final int getId() {
		return id;
	}

	public final boolean isTrack() {
		// False when type is null.
		return "track".equals(type);
	}
}
