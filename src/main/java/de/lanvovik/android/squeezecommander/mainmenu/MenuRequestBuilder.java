/*
 * Turns server menu JSON, a command array plus parameter objects, into MenuItem2 actions. Commands
 * are collected as strings, and parameter objects are flattened into "key:value" strings.
 * createBrowseAction matches the command against known browse lists and builds a NativeMenuItem
 * whose params pass through filterParams; unmatched commands fall back to a generic MenuItem2.
 * filterParams keeps only known filter keys and may strip genre, search or sort entries, depending
 * on the current server's isNoGenreFilter setting.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.BrowseUtils;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public final class MenuRequestBuilder {
	/**
	 * Prefixes that a parameter must start with, followed by ':', to survive filterParams.
	 */
	private static String[] filterKeys = new String[] { "artist_id",
			"album_id", "track_id", "genre_id", "playlist_id", "folder_id",
			"year", "compilation", "search", "sort" };

	public static MenuItem2 createAction(String title, JsonArray itemCommands,
			JsonItem itemParams) {
		// Joins the commands and flattened params into one array, which becomes the only param set
		// of a ParameterizedMenuAction. For example, ["playlist","play"] with {"item_id":"3"}
		// gives {"playlist","play","item_id:3"}.
		String[] itemCommand = MenuRequestBuilder.collectParams(itemCommands);
		String[][] itemParam = {//
		ArrayUtils.concat(itemCommand,//
				flattenParams(itemParams, null)//
				)//
		};

		return new ParameterizedMenuAction(title, itemParam);
	}

	public static MenuItem2 createBrowseAction(int windowID, String title,
			String icon, JsonArray itemCommands2, JsonItem... sourceItemParams) {
		String[] sourceCommand = MenuRequestBuilder
				.collectParams(itemCommands2);

		String[] actionCommands = sourceCommand;
		String[] actionParams = flattenParams(sourceItemParams);

		// For a generic browse request, the command is replaced by the mode that BrowseUtils reads
		// from the params.
		if (BrowseUtils.isBrowseRequest(actionCommands, actionParams)) {
			String browseMode = BrowseUtils.getMode(actionParams);
			actionCommands = new String[] { browseMode };
		}

		MenuItem2 action;
		if (Arrays.equals(new String[] { "artists" }, actionCommands)) {
			action = new NativeMenuItem(title, "artists",
					paramsFor(true, sourceItemParams));
		} else if (Arrays.equals(new String[] { "albums" }, actionCommands)) {
			// The first sort:new or sort:artflow entry in the raw params redirects to a dedicated
			// command. Those commands have their sort params stripped, while plain albums keep
			// theirs.
			if (actionParams != null) {
				for (String p : actionParams) {
					if ("sort:new".equals(p)) {
						return new NativeMenuItem(title, "newmusic",
								paramsFor(false, sourceItemParams));
					}
					if ("sort:artflow".equals(p)) {
						return new NativeMenuItem(title, "artflow",
								paramsFor(false, sourceItemParams));
					}

				}
			}

			action = new NativeMenuItem(title, "albums", paramsFor(true,
					sourceItemParams));
		} else if (Arrays.equals(new String[] { "genres" }, actionCommands)) {
			action = new NativeMenuItem(title, "genres", paramsFor(true,
					sourceItemParams));
		} else if (Arrays.equals(new String[] { "tracks" }, actionCommands)
				|| Arrays.equals(new String[] { "titles" }, actionCommands)
				|| Arrays.equals(new String[] { "songs" }, actionCommands)) {
			// Tracks, titles and songs all map to the tracks command.
			action = new NativeMenuItem(title, "tracks", 1, icon,
					paramsFor(true, sourceItemParams));
		} else if (Arrays.equals(new String[] { "musicfolder" }, actionCommands)) {
			action = new NativeMenuItem(title, "musicfolder", paramsFor(false,
					sourceItemParams));
		} else if (Arrays.equals(new String[] { "playlists" }, actionCommands)) {
			action = new NativeMenuItem(title, "playlists", paramsFor(false,
					sourceItemParams));
		} else if (Arrays.equals(new String[] { "playlist", "tracks" },
				actionCommands)) {
			action = new NativeMenuItem(title, "playlistTracks",
					paramsFor(false, sourceItemParams));
		} else if (Arrays.equals(new String[] { "spotify", "items" },
				actionCommands)) {
			// Spotify and years ignore the source params entirely.
			action = new SearchItem(title, "spotify", null);
		} else if (Arrays.equals(new String[] { "years" }, actionCommands)) {
			action = new NativeMenuItem(title, "years", null);
		} else {
			// Unrecognised commands keep the raw command and the unfiltered params, together with
			// the window id and icon.
			action = new MenuItem2(3, title, null,
					windowID, icon, actionCommands, flattenParams(sourceItemParams));
		}

		return action;
	}

	/**
	 * Filter parameters to strip all those not appropriate for given
	 * configuration.
	 * 
	 * @param acceptSearch
	 *            Set 'false' if search parameters must be removed
	 * @param acceptSort
	 *            Set 'false' if sort parameters must be removed
	 * @param params
	 *            Parameters to filter
	 * @return Filtered parameter list
	 */
	public static String[] filterParams(boolean acceptSearch,
			boolean acceptSort, String... params) {
		String[] filteredParams;
		// Filter
		if (params == null) {
			filteredParams = null;
		} else {
			// Genre filters are dropped when the current server reports isNoGenreFilter; they are
			// kept when there is no current server. For example,
			// {"genre_id:2","menu:1","sort:albumtitle"} with acceptSort false gives
			// {"genre_id:2"}.
			ServerModel player = SqueezeCommander.getCurrentServer();
			boolean starting = player != null ? !player.isNoGenreFilter() : true;
			List<String> filtered = new ArrayList<String>();
			outer: for (String param : params) {
				// Check if param looks like a filterKey
				for (String key : filterKeys) {
					if (param.startsWith(key + ":")) {
						filtered.add(param);
						continue outer;
					}
				}
			}
			filteredParams = filtered.toArray(new String[0]);

			// Nothing to exclude
			if (starting && acceptSearch && acceptSort) {
				return filteredParams;
			}
			// excludeParams skips null prefixes, so only the disabled categories are removed.
			filteredParams = excludeParams(filteredParams, new String[] {
					starting ? null : "genre_id:", // Exclude only if powered on
					acceptSearch ? null : "search:", //
					acceptSort ? null : "sort:" //
			});
		}

		return filteredParams;
	}

	/**
	 * Removes each param that starts with any non-null prefix. Null params are also dropped when
	 * at least one prefix is non-null. A null params or exclude array is returned unchanged.
	 */
	public static String[] excludeParams(String[] params, String... exclude) {
		String[] result;
		// Filter
		if (exclude == null || params == null) {
			result = params;
		} else {
			List<String> filtereParams = new ArrayList<String>();
			outer: for (int i = 0, c = params.length; i < c; ++i) {
				String param = params[i];
				for (String key : exclude) {
					if (key != null && (param == null || param.startsWith(key))) {
						continue outer;
					}
				}
				filtereParams.add(param);
			}

			result = filtereParams.toArray(new String[0]);
		}

		return result;
	}

	private static String[] paramsFor(boolean acceptSort,
			JsonItem... sourceItemParams) {
		// A null varargs array yields null rather than an empty array.
		return sourceItemParams == null ? null : filterParams(true,
				acceptSort, flattenParams(sourceItemParams));
	}

	/**
	 * Null entries are skipped. A null array gives an empty array, never null.
	 */
	private static String[] collectParams(JsonArray itemCommand) {
		List<String> itemParams2 = new ArrayList<String>();
		if (itemCommand != null) {
			for (int i = 0; i < itemCommand.length(); i++) {
				String param = itemCommand.getString(i);
				if (param != null) {
					itemParams2.add(param);
				}
			}
		}

		return itemParams2.toArray(new String[0]);
	}

	/**
	 * Keys with null values are left out, and the order follows the JsonItem's key iterator.
	 */
	private static ArrayList toParamList(JsonItem itemParam) {
		List<String> params = new ArrayList<String>();
		if (itemParam != null) {
			for (Iterator paramsIt = itemParam.keys(); paramsIt.hasNext();) {
				String key = (String) paramsIt.next();
				String value = itemParam.getString(key);
				if (value != null) {
					params.add(key + ":" + value);
				}
			}
		}
		return (ArrayList) params;
	}

	/**
	 * Null JsonItems add nothing, so the result is always a non-null array.
	 */
	private static String[] flattenParams(JsonItem... itemParams) {
		List<String> params = new ArrayList<String>();
		if (itemParams != null) {
			for (JsonItem itemParam : itemParams) {
				params.addAll(toParamList(itemParam));
			}
		}

		return params.toArray(new String[0]);
	}
}
