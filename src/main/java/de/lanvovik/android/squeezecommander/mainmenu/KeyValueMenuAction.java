/*
 * Menu item whose params are "key:value" strings, which getParamMap turns into a map on each call.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import java.util.HashMap;

public final class KeyValueMenuAction extends MenuItem2 {
	public KeyValueMenuAction(String[] params) {
		super(6, null, null,  null, params);
	}

	public final HashMap getParamMap() {
		HashMap paramMap = new HashMap();
		String[] params = this.getParams();
		if (params != null) {
			String param;
			String[] split;
			for(int i = 0, c = params.length; i < c; ++i) {
				param = params[i];
				// Only entries that split into exactly two parts are kept. "a:b" maps a to b,
				// while "a", "a:" and "a:b:c" are skipped. A later duplicate key overwrites the
				// earlier one.
				split = param.split(":");
				if(split != null && split.length == 2) {
					paramMap.put(split[0], split[1]);
				}
			}
		}

		return paramMap;
	}
}
