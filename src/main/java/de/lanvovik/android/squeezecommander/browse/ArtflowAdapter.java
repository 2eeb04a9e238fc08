/*
 * Turns cursor rows (_id, type, item value, title) into list rows and into menu items that open an
 * "artflow" request. bindView uses the plain title-only layout from ItemCursorAdapter for the
 * alternative types 4 to 7, and a title with a right arrow for the others. createSubmenu and
 * createItem both start from the extra parameters filtered by MenuRequestBuilder; createItem also
 * appends the row's key:value pair. createContextMenu asks for the artist context menu and
 * attaches playback actions only when top is true.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuRequestBuilder;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.NativeMenuItem;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.ArrayUtils;

/**
 * An adapter for navigating trough a cursor of artist items.
 *
 * @see IconItemAdapter
 */
public final class ArtflowAdapter extends ItemCursorAdapter {

	public ArtflowAdapter(Context context, LayoutInflater inflater,
			String[] extraParams) {
		super(context, inflater, extraParams);
	}

	@Override	
	public final View bindView(Cursor cursor, int position, View convertView,
			ViewGroup parent) {
		// Column 1 holds the item type; isAlbumLikeType accepts 4 to 7.
		int type = cursor.getInt(1);
		View view;

		/* Bind items of the alternative types with the default view */
		if (isAlbumLikeType(type)) {
			view = bindDefaultView(cursor, convertView, parent);
		} else {
			BrowseItem itemView;
			int itemId;
			String itemName;

			/* Inflate a new view if none is offered for reuse */
			if (convertView == null) {
				itemView = (BrowseItem) inflater.inflate(
						R.layout.listitem_default, parent, false);
			} else {
				itemView = (BrowseItem) convertView;
			}

			// A recycled view still carries the previous row's state, so the placeholder flag and
			// content are reset before the new values go in.
			itemView.setIconPlaceholder(false);
			itemView.clear();

			/* Drop the cursor's value in the text view */
			itemId = cursor.getInt(0);
			itemName = cursor.getString(3);

			itemView.setTag(itemId);
			itemView.setText(0, itemName);
			itemView.setRightIcon(SqueezeCommander.getSettings().arrowRight);

			view = itemView;
		}

		return view;
	}

	@Override
	public final MenuItem2 createSubmenu(String defaultTitle) {
		return new NativeMenuItem(
                 defaultTitle,
                 "artflow",
                 0, null,
                 MenuRequestBuilder.filterParams(false, false,
                         extraParams));
	}

	@Override
	public final MenuItem2 createItem(Cursor cursor) {
		// getItemKey gives, for a type 0 row with item value 12, "artist_id:12"; an empty value
		// column yields null, which is then appended as is.
		MenuItem2 item = new NativeMenuItem(getItemTitle(cursor),
                "artflow",
				0, null,
				ArrayUtils
						.concat(MenuRequestBuilder.filterParams(false, false,
								extraParams), new String[] { getItemKey(cursor) }));

		addActions(item, cursor);

		return item;
	}

	@Override
	public final MenuItem2 createContextMenu(Cursor cursor, boolean top) {
		MenuItem2 menuItem;

		menuItem = new MenuItem2(
				7,
				getItemTitle(cursor),
				null,
				0,
				null,
				new String[] { "contextmenu" },
				new String[] { getItemKey(cursor),
						"userInterfaceIdiom:iPeng",
                        "menu:artist",
						"useContextMenu:1" });

		if (top) {
			// addActions adds its "more" child by calling this method with top false, so the
			// nesting stops after one level.
			addActions(menuItem, cursor);
		}

		return menuItem;
	}

}
