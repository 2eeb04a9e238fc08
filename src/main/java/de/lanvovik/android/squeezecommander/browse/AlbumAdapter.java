package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuRequestBuilder;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.NativeMenuItem;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.ArrayUtils;

/**
 * An adapter for navigating trough a cursor with additional album details seen
 * as an item.
 *
 * @see ItemCursorAdapter
 */
public final class AlbumAdapter extends ItemCursorAdapter {

	/**
	 * @param context
	 *            The context where the view associated with this adapter is
	 *            running
	 * @param inflater
	 *            The LayoutInflater used to inflate defaults views and layouts
	 * @param extraParams
	 */
	public AlbumAdapter(Context context, LayoutInflater inflater,
			String[] extraParams) {
		super(context, inflater, extraParams);
	}

	@Override
	public final View bindView(Cursor cursor, int position, View convertView,
			ViewGroup parent) {
		Cursor albumCursor;
		boolean albumCursorOpened;
		BrowseItem itemView;
		int itemId;
                String itemExtra;

		albumCursorOpened = false;
		albumCursor = cursor;
		// This is column 2, the item value, not _id. It serves both as the album query key and as
		// the view tag.
		itemId = cursor.getInt(2);

		/*
		 * Query the album info if the type can be grouped under a specific
		 * album
		 */
		if (isAlbumLikeType(cursor.getInt(1))) {
			// For types 4 to 7 the album row comes from a separate query. Other types read the
			// album columns from the list cursor itself.
			albumCursor = SqueezeCommander.getCurrentServer().getAlbumLibrary()
					.queryById(itemId + "");

			/* Show a default item if there's no album for this particular item */
			if (!albumCursor.moveToFirst()) {
				// With no album row, the query cursor is closed before falling back, so it is
				// never left open.
				albumCursor.close();
				return bindDefaultView(cursor, convertView, parent);
			}

			albumCursorOpened = true;
		}

		/* Inflate a new view if none is offered for reuse */
		if (convertView == null) {
			itemView = (BrowseItem) inflater.inflate(R.layout.listitem_default,
					parent, false);
		} else {
			itemView = (BrowseItem) convertView;
		}

		itemView.setIconPlaceholder(true);
		itemView.clear();

		AppSettings settings = SqueezeCommander.getSettings();

		/* Drop the cursor's values in the list item's text and image views */
		albumCursor.getInt(0);

		// albumCursor must carry the artwork_track_id, year, artist and compilation columns as
		// well.
		String itemName = albumCursor.getString(3);
		String itemIcon = albumCursor.getString(albumCursor.getColumnIndex(
                "artwork_track_id"));
        int yearNumber = albumCursor.getInt(albumCursor.getColumnIndex(
                "year"));
		String artistName = albumCursor.getString(albumCursor
				.getColumnIndex("artist"));
		boolean variousArtists = albumCursor.getInt(albumCursor
				.getColumnIndex("compilation")) == 1;

		// Matches the loading tag passed to the image loader below.
		itemView.setTag(itemId);

		/* Layout the rest of the view's controls */
		if (itemIcon != null && itemIcon.length() != 0 && !"0".equals(itemIcon)
				&& settings.isShowCoverArtLists()) {
			CachedImageLoader imageLoader = CachedImageLoader.getInstance();

			imageLoader.load(itemView, Helper.buildCoverUrl(
					SqueezeCommander.getCurrentServer(), null, itemIcon,
					AppSettings.smallCoverSize, AppSettings.smallCoverSize),
					settings.downloadingCover, settings.defaultCover, itemId,
					AppSettings.smallCoverSize, this);
		} else {
			itemView.setIconResource(R.drawable.defaultcover50);
		}

		itemView.setText(0, itemName);

		/* Write the artist field */
		itemExtra = variousArtists ? Strings.getString(R.string.VARIOUSARTISTS) : artistName;
        // For example, artist "X" and year 1999 give "X (1999)". No artist gives "(1999)". A year
        // of 0 or less shows the artist alone. A compilation flag of 1 replaces the artist with
        // the various-artists string.
        itemExtra = itemExtra == null ? "" : itemExtra;
        
        if(yearNumber > 0) {
            itemExtra = (itemExtra.length() > 0 ? itemExtra + " " : "") + "(" + yearNumber + ")";
        }
         
		if (itemExtra != null && itemExtra.length() > 0) {
			itemView.setText(1, itemExtra);
		}

		itemView.setRightIcon(SqueezeCommander.getSettings().arrowRight);

		/*
		 * With custom album data retrieved the temporary cursor has to be
		 * closed explicitly
		 */
		if (albumCursorOpened) {
			// Only the cursor queried here is closed; the passed cursor stays with the caller.
			albumCursor.close();
		}

		return itemView;
	}

	@Override
	public final MenuItem2 createSubmenu(String defaultTitle) {
		NativeMenuItem item;

		// This is the tracks request for the whole list, sorted by track number. Actions are added
		// without a cursor, so they use the unfiltered list params.
		item = new NativeMenuItem(
				defaultTitle,
				"tracks",
				1,
				null,
				ArrayUtils
						.concat(MenuRequestBuilder.filterParams(false, false,
								extraParams), new String[] { "sort:tracknum" }));
		item.setItemName("album_id");
		item.setItemValue("album");

		addActions(item, null);

		return item;
	}

	@Override
	public final MenuItem2 createItem(Cursor cursor) {
		NativeMenuItem item;
		int type = cursor.getInt(1);
		// Only types outside 4 to 7 get a large artwork URL taken from their own artwork_track_id
		// column.
		boolean album = !isAlbumLikeType(type);
		String urlHost = album ? Helper.buildCoverUrl(
					SqueezeCommander.getCurrentServer(), null, cursor.getString(cursor
							.getColumnIndex("artwork_track_id")),
					AppSettings.largeCoverSize, AppSettings.largeCoverSize) : null;

		item = new NativeMenuItem(
				getItemTitle(cursor),
				"tracks",
				1,
				urlHost,
				ArrayUtils
						.concat(MenuRequestBuilder.filterParams(false, false,
								extraParams),
								new String[] { getItemKey(cursor),
										"sort:tracknum" }));

		addActions(item, cursor);

		return item;
	}

	@Override
	public final MenuItem2 createContextMenu(Cursor cursor, boolean top) {
		MenuItem2 menuItem;

		// The context menu request carries the item key and menu:album. Playback actions are
		// attached only for the top menu.
		menuItem = new MenuItem2(
				7,
				getItemTitle(cursor),
				null,
				0,
				null,
				new String[] { "contextmenu" },
				new String[] { getItemKey(cursor),
						"userInterfaceIdiom:iPeng",
						"menu:album",
						"useContextMenu:1" });

		if (top) {
			addActions(menuItem, cursor);
		}

		return menuItem;
	}

}
