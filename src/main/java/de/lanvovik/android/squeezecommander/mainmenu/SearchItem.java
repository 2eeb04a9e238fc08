/*
 * Search menu item of type 13 whose commands are the given command followed by "items". setInput
 * stores the entered text instead of filling placeholders, and getParams injects it as a "search:"
 * parameter on each call.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.common.ArrayUtils;

/**
 * Menu item whose parameters carry the entered search text.
 */
public final class SearchItem extends MenuItem2 {

	private String searchText = "";

	public SearchItem(String name, String cmd,
			int windowType, String tag, String[] params) {
		super(13, name, null, windowType, tag, new String[]{cmd, "items"}, params);
	}

	public SearchItem(String name, String query,
			String[] params) {
		super(13, name, null, new String[]{query, "items"}, params);
	}

	public final String getFirstParam() {
		String[] cmds = getCommands();
		return cmds != null && cmds.length > 0 ? cmds[0] : null;
	}

	@Override
	public final String[] getParams() {
		String[] params = super.getParams();
		// With no stored params or empty search text, the params are returned untouched.
		if (params == null || searchText == null || searchText.length() == 0) {
			return params;
		}
		// overwrite search: value, or append it if missing
		boolean added = false;
		for (int i = 0; i < params.length; i++) {
			if (params[i] != null && params[i].startsWith("search:")) {
				params[i] = "search:" + this.searchText;
				added = true;
				break;
			}
		}
		if (!added) {
			// Example: params {"want_url:1"} and text "abba" return {"want_url:1", "search:abba"};
			// the stored field is not reassigned, so the append happens again on each call.
			params = ArrayUtils.concat(params, new String[]{"search:" + this.searchText});
		}
		return params;
	}

	@Override
	public final void setInput(String text) {
		this.searchText = text;
	}
}
