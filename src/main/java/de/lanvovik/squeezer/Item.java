/*
 * Reads a JSON object from a Jackson streaming parser, keeping only its id and type, and reports
 * whether that type is "track".
 */
package de.lanvovik.squeezer;

import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.JsonToken;

import de.lanvovik.player.json.JsonValues;

public class Item {
	private int id;
	private String type;

	/** Reads one entry of a folder_loop; JsonValues.parseList builds it by reflection. */
	public Item(JsonParser in) {
		try {
			String key;
			// Expects the parser before the first field name. Each pass reads a name and steps to
			// its value; the loop stops at END_OBJECT or at end of input, and skipChildren passes
			// over nested values of other keys.
			while (in.nextToken() != null && in.getCurrentToken() != JsonToken.END_OBJECT) {
				key = in.getCurrentName();
				in.nextToken();
				if ("id".equals(key)) id = JsonValues.parseInt(in.getText());
				else if ("type".equals(key)) type = in.getText();
				else in.skipChildren();
			}
		} catch (Exception e) {
			// After a parse error the fields read so far remain. An untouched type stays null,
			// which makes isTrack false.
			e.printStackTrace();
		}
	}

	/**
	 * @return the id
	 */
	public final int getId() {
		return id;
	}

	public final boolean isTrack() {
		return "track".equals(type);
	}
}
