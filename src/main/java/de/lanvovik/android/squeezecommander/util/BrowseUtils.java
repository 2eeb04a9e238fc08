/*
 * Helpers that decorate server JSON items for the UI and classify browse requests by their command
 * and mode tag. applyActionIcon matches an action's text against localized strings to attach an
 * icon resource, and isBrowseRequest relies on getMode to pull the browse mode out of the tag
 * list.
 */
package de.lanvovik.android.squeezecommander.util;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.format.json.model.ActionException;
import de.lanvovik.format.json.model.JsonItem;

import java.util.Arrays;

public final class BrowseUtils {
	
	private static final String[] browseTypes = new String[]{"artists", "albums", "genres", "years", "playlists", "tracks", "musicfolder"};
	
	public static void applyActionIcon(final JsonItem action) {
		if (action != null) {
			final String title = action.getString("text");
			final int icon;
			String newTitle = null;
			if (Strings.getString(R.string.PLAY).equals(title)) {
				icon = R.drawable.actionbar_play;
			} else if (Strings.getString(R.string.ADD_TO_END).equals(title)) {
				icon = R.drawable.actionbar_add;
			} else if (Strings.getString(R.string.PLAY_NEXT).equals(title) ||
					Strings.getString(R.string.PLAY_NEXT_75).equals(title)) {
				icon = R.drawable.actionbar_playnext;
				// Both play-next strings get one icon and their text is normalised to the
				// PLAY_NEXT string.
				newTitle = Strings.getString(R.string.PLAY_NEXT);
			} else if (Strings.getString(R.string.REMOVE_FROM_PLAYLIST).equals(title)) {
				icon = R.drawable.button_trash;
			} else {
				icon = 0;
			}
			// Zero marks an unmatched title, so nothing is written; a failing put is printed and
			// skipped.
			if (icon > 0) {
				try {
					action.put("sqcmdrIconResId", icon);
					if (newTitle != null) {
						action.put("text", newTitle);
					}
				} catch (ActionException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public static JsonItem addItemLoop(final JsonItem item) {
		if (item == null) {
			return null;
		}
		item.putArray("item_loop");
		return item;
	}
	
	public static void markXmlBrowser(final JsonItem item) {
		if (item != null) {
			try {
				item.put("sqcmdrXmlBrowser", 1);
			} catch (ActionException e) {
				e.printStackTrace();
			}
		}
	}

	public static boolean isBrowseRequest(final String[] params, final String[] tags) {
		boolean result = false;

		// Only the exact two-element command browselibrary items qualifies; any other params,
		// including null, yields false.
		if (Arrays.equals(params, new String[]{"browselibrary", "items"})) {
			if (ArrayUtils.anyEquals(browseTypes, getMode(tags))) {
				result = true;
			}
		}

		return result;
	}
	
	public static boolean isRandomHierarchy(final String[] tags) {
		return ArrayUtils.anyStartsWith(tags, "hierarchy:random");
	}
	
	public static String getMode(final String[] tags) {
		String mode = null;
		
		if (tags != null) {
			for (String t : tags) {
				if (t != null && t.startsWith("mode:")) {
					// Only the first mode tag counts; "mode:albums" becomes "albums".
					mode = t.replace("mode:", "");
					break;
				}
			}
		}
		
		// Mapping bmf here lets a mode:bmf tag count as the musicfolder browse type.
		if ("bmf".equals(mode)) {
			mode = "musicfolder";
		}

		return mode != null ? mode : null;
	}

}
