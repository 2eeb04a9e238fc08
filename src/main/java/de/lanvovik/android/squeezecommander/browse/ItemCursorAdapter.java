package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.mainmenu.KeyValueMenuAction;
import de.lanvovik.android.squeezecommander.mainmenu.ParameterizedMenuAction;
import de.lanvovik.android.squeezecommander.mainmenu.MenuRequestBuilder;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.ArrayUtils;

/**
 * An adapter backed by a cursor with at least four columns in this order: _id,
 * type, item value, title.
 *
 * <p>
 * This class adds a number of methods to retrieve the key and value to store in
 * request/response parameters.
 * <p>
 * It also assists in building the context menu where applicable by adding
 * {@link #createContextMenu(Cursor, boolean)}.
 *
 */
public abstract class ItemCursorAdapter extends BrowseAdapter {

	protected boolean enabled = false;

	/**
	 * Request parameters of this list. They pass through MenuRequestBuilder.filterParams before
	 * being copied into item requests and actions.
	 */
	protected String[] extraParams;

	/**
	 * @param context
	 *            The context where the view associated with this adapter is
	 *            running
	 * @param inflater
	 *            The LayoutInflater used to inflate defaults views and layouts
	 */
	public ItemCursorAdapter(Context context, LayoutInflater inflater,
			String[] extraParams) {
		super(context, inflater);
		this.extraParams = extraParams;
	}

	/**
	 * Returns the item key for the specified cursor's current position.
	 * <p>
	 * The item key is actually a key:value pair that can be copied to the
	 * request parameters.
	 *
	 * @see #getItemTitle(Cursor)
	 * @see #createContextMenu(Cursor, boolean)
	 */
	public final String getItemKey(Cursor cursor) {
		// A null cursor, or a null or empty value column, gives null rather than a bare "key:".
		// For example, type 1 with value 42 gives "album_id:42".
		if (cursor != null) {
			String itemValue = cursor.getString(2);

			if (itemValue != null && itemValue.length() > 0) {
				return getIdKey(cursor) + ":" + itemValue;
			}
		}

		return null;
	}

	/**
	 * Returns the title for the specified cursor's current position.
	 * <p>
	 * The item title is always at the fourth column of the cursor.
	 *
	 * @see #getItemKey(Cursor)
	 * @see #createContextMenu(Cursor, boolean)
	 */
	public static String getItemTitle(Cursor cursor) {
		// An empty title is reported as null, so callers building titles must accept null.
		if (cursor != null) {
			String itemTitle = cursor.getString(3);

			if (itemTitle != null && itemTitle.length() > 0) {
				return itemTitle;
			}
		}

		return null;
	}

	/**
	 * Return the cursor's item key ("genre_id", "album_id", ...) of the
	 * specified cursor.
	 */
	protected String getIdKey(Cursor cursor) {
		int type;

		// Types 4 to 7 share the keys of 0 to 3. Types 10, 11, unknown types and a null cursor
		// return null.
		if (cursor != null) {
			type = cursor.getInt(1);

			switch (type) {
			case 0:
			case 4:
				return "artist_id";
			case 1:
			case 5:
				return "album_id";
			case 2:
			case 6:
				return "genre_id";
			case 3:
			case 7:
				return "track_id";
			case 8:
				return "folder_id";
			case 9:
				return "playlist_id";
			case 12:
				return "year";
			}
		}

		return null;
	}

	/**
	 * Create a submenu item for this adapter's extra parameters, using the
	 * <code>defaultTitle</code> as title.
	 *
	 * <p>
	 * Returns null unless overridden by an implementation.
	 * </p>
	 *
	 * @param defaultTitle
	 */
	public MenuItem2 createSubmenu(String defaultTitle) {
		return null;
	}

	/**
	 * Add default actions such as "play", "play shuffled", "add to end", "add
	 * next", ... to the specified menu.
	 *
	 * @param menu
	 * @param cursor
	 */
	protected final void addActions(MenuItem2 menu, Cursor cursor) {
		/* Pass empty extra parameters */
		addActions(menu, cursor, null);
	}

	protected final void addActions(MenuItem2 menu, Cursor cursor,
			String... extraParams) {
		/* Build the item's action parameters */
		String[] params;
		if (cursor != null) {
			String idKey;
			boolean found;

			// Order matters: the list's own params are filtered first, then the names in the
			// extraParams argument are removed, and only then is the item key merged in.
			params = MenuRequestBuilder.filterParams(false, false,
					this.extraParams);
			params = MenuRequestBuilder.excludeParams(params, extraParams);

			idKey = getIdKey(cursor);
			found = false;

			/*
			 * Replace the existing key with the item key, e.g. year:1980
			 * with year:1990
			 */
			if (params != null) {
				// Every entry starting with the id key is replaced, not only the first. For
				// example, {"year:1980", "genre_id:3"} with a type 12 row of value 1990 becomes
				// {"year:1990", "genre_id:3"}.
				for (int i = 0; i < params.length; i++) {
					if (params[i].startsWith(idKey)) {
						params[i] = getItemKey(cursor);

						found = true;
					}
				}
			}

			/* Append the item key if none was replaced */
			if (!found) {
				// The item key goes after the inherited parameters when none of them carried the
				// same key.
				params = ArrayUtils.concat(params,
						new String[] { getItemKey(cursor) });
			}
		} else {
			// Without a cursor the actions use the list's unfiltered params, and the titles are
			// built from a null item title.
			params = this.extraParams;
		}

		/* Attach the play (load), play shuffled, add (append), add next actions */
		menu.putChild(
				"play",
				new ParameterizedMenuAction(null, new String[][] { ArrayUtils
						.concat(new String[] { "playlistcontrol",
								"cmd:load" }, params) }).setTitle(Helper
						.describeAction(0, false, getItemTitle(cursor))));
		// Three commands in this order: clear the playlist, set shuffle to 1, then load. The load
		// therefore fills an empty playlist with shuffle already on.
		menu.putChild(
				"play-shuffled",
				new ParameterizedMenuAction(null, new String[] { "playlist", "clear" }, new String[] { "playlist", "shuffle", 1 + "" },
                                ArrayUtils.concat(new String[] { "playlistcontrol", "cmd:load" }, params)).setTitle(
						Helper.describeAction(0, true,
								getItemTitle(cursor))));
		menu.putChild(
				"add",
				new ParameterizedMenuAction(
						null,
						new String[][] { ArrayUtils
								.concat(new String[] { "playlistcontrol",
										"cmd:add" }, params) }).setTitle(Helper
						.describeAction(1, false, getItemTitle(cursor))));
		menu.putChild(
				"add-hold",
				new ParameterizedMenuAction(
						null,
						new String[][] { ArrayUtils
								.concat(new String[] { "playlistcontrol",
										"cmd:insert" }, params) })
						.setTitle(Helper.describeAction(2, false, getItemTitle(cursor))));
		// The download action gets the same parameters as the playback actions.
		menu.putChild("download", new KeyValueMenuAction(params));

		/* Attach a context menu for this menu item */
		if (cursor != null) {
			// Passing false matters. The adapters' createContextMenu calls addActions when its
			// flag is true, which would lead back here endlessly.
			menu.putChild("more", createContextMenu(cursor, false));
		}
	}

        /**
         * Returns true for the alternative item types 4 to 7.
          */
         protected static boolean isAlbumLikeType(int type) {
        // Types 4 to 7 map to the same id keys as 0 to 3 in getIdKey.
        switch(type) {
        case 4: case 5: case 6: case 7:
            return true;
        default:
            return false;
        }
    }

	/**
	 * Binds the view without icon placeholder, showing only the item title.
	 *
	 * @param cursor
	 * @param convertView
	 * @param parent
	 * @return view The reused view if one is offered, a view from the default
	 *         layout otherwise.
	 */
	public final View bindDefaultView(Cursor cursor, View convertView,
			ViewGroup parent) {
		// A recycled convertView must be a BrowseItem, since it is cast without a check.
		BrowseItem itemView;
		int itemId;
		String itemName;

		/* Inflate a new view if none is offered for reuse */
		if (convertView == null) {
			itemView = (BrowseItem) inflater.inflate(R.layout.listitem_default,
					parent, false);
		} else {
			itemView = (BrowseItem) convertView;
		}

		// clear2 wipes what the recycled view showed for its previous row before this row is
		// written.
		itemView.setIconPlaceholder(false);
		itemView.clear();

		/* Drop the cursor's value in the text view */
		itemId = cursor.getInt(0);
		itemName = cursor.getString(3);

		// The _id tag lets BrowseAdapter.onViewBitmapLoaded drop bitmaps meant for a row the view
		// no longer shows.
		itemView.setTag(itemId);
		itemView.setText(0, itemName);

		/* Return the populated view */
		return itemView;
	}

	/**
	 * Sets the enabled flag of this adapter.
	 */
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * Build an action to play or add the specified id's to the playlist.
	 * <p>
	 * Note, the specified <code>ids</code> don't necessarily represent a number
	 * of tracks.
	 *
	 * @param action
	 *            The action to perform with the specified items
	 * @param ids
	 *            The request parameter/command key values pairs
	 * @param useTrackIds
	 *            Indicates if track identifiers may be used where available. If
	 *            so, playback starts with the item at the specified player
	 *            index.
	 * @param trackIds
	 *            The track identifiers, if any
	 * @param index
	 *            The playlist index at which playback starts when the track
	 *            identifiers are used
	 */
	public static ParameterizedMenuAction buildPlayAction(int action,
			String[] ids, boolean useTrackIds, String[] trackIds, int index,
			String baseTitle) {
		// Action 0 first turns shuffle off and then plays either the track ids or a load. Actions
		// 1 and 2 add or insert without touching shuffle.
		ParameterizedMenuAction bestAction = new ParameterizedMenuAction();

		if (action != 0) {
			ParameterizedMenuAction wrappedAction = buildPlaylistAction(action,
					ids, baseTitle);

			bestAction.addParams(wrappedAction.getCommands());
			bestAction.setTitle(wrappedAction.getTitle());
		} else {
			boolean byIndex;

			// Track ids are used only when allowed, non-empty, and no id starts with "search:".
			// Otherwise the items themselves are loaded.
			byIndex = useTrackIds && trackIds != null && trackIds.length != 0
					&& !ArrayUtils.anyStartsWith(ids, "search:");

			// Shuffle is switched off before any tracks go in, so the later playlist index counts
			// in the order the tracks were added.
			bestAction.addParams(new String[] { "playlist",
					"shuffle", 0 + "" });

			if (byIndex) {
				/* Add the track IDs and start playback at the specified index */
				bestAction.addParams(trackIds);
				// For example, index 2 appends {"playlist", "index", "2"} after the track
				// commands.
				bestAction.addParams(new String[] { "playlist",
						"index", "" + index });

				bestAction.setTitle(Helper.describeAction(0, false, baseTitle));
			} else {
				/*
				 * Insert an action to load the tracks contained by the specified
				 * items
				 */
				ParameterizedMenuAction wrappedAction = buildPlaylistAction(
						action, ids, baseTitle);

				// action is 0 on this branch, so the wrapped action is always a load.
				bestAction.addParams(wrappedAction.getCommands());
				bestAction.setTitle(wrappedAction.getTitle());
			}
		}

		return bestAction;
	}

	/**
	 * Action 1 maps to cmd:add, 2 to cmd:insert, and any other value, 0 included, to cmd:load. For
	 * example, action 1 with {"album_id:5"} gives {"playlistcontrol", "cmd:add", "album_id:5"}.
	 */
	public static ParameterizedMenuAction buildPlaylistAction(int action,
			String[] ids, String baseTitle) {
		String command;
		ParameterizedMenuAction wrappedAction;

		/* Consider all supported playback actions */
		if (action == 1) {
			command = "add";
		} else if (action == 2) {
			command = "insert";
		} else {
			command = "load";
		}

		wrappedAction = new ParameterizedMenuAction();

		wrappedAction.addParams(ArrayUtils.concat(new String[] {
				"playlistcontrol", "cmd:" + command }, ids));
		wrappedAction.setTitle(Helper.describeAction(action, false, baseTitle));

		return wrappedAction;
	}

	public abstract View bindView(Cursor cursor, int position, View convert,
			ViewGroup parent);

	public abstract MenuItem2 createItem(Cursor cursor);

	public abstract MenuItem2 createContextMenu(Cursor cursor,
			boolean forParent);

}
