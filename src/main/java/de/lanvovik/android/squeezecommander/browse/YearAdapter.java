/*
 * Turns cursor rows into list rows and into menu items that open an "albums" request narrowed to
 * the row's year. Types 4 to 7 get the plain title-only layout; other rows get a title with a
 * right arrow. createItem sends the filtered extra parameters plus the row's key:value pair, and
 * createContextMenu asks for the year context menu.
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
 * @see ItemCursorAdapter
 */
public final class YearAdapter extends ItemCursorAdapter {

	public YearAdapter(Context context, LayoutInflater inflater,
			String[] extraParams) {
		super(context, inflater, extraParams);
	}

	@Override
	public final View bindView(Cursor cursor, int position, View convertView,
			ViewGroup parent) {
		int type;
		View view;

		// Column 1 holds the item type; 4 to 7 go to bindDefaultView, which shows no arrow.
		type = cursor.getInt(1);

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

			itemView.setIconPlaceholder(false);
			itemView.clear();

			/* Drop the cursor's value in the text view */
			itemId = cursor.getInt(0);
			itemName = cursor.getString(3);

			itemView.setTag(itemId);
			itemView.setText(0, itemName);
			itemView.setRightIcon(SqueezeCommander.getSettings().arrowRight);

			/* Return the populated view */
			view = itemView;
		}

		return view;
	}

	@Override
	public final MenuItem2 createItem(Cursor cursor) {
		NativeMenuItem item;

		// For a type 12 row with item value 1990, getItemKey yields "year:1990", so the album list
		// is limited to that year.
		item = new NativeMenuItem(getItemTitle(cursor), "albums",
                0, null,
                ArrayUtils.concat(MenuRequestBuilder.filterParams(false, false,
                extraParams), new String[] {getItemKey(cursor)}));

		// Inside addActions, a parameter in extraParams that starts with the same id key is
		// overwritten by this row's key instead of being added twice.
		addActions(item, cursor);

		return item;
	}

	@Override
	public final MenuItem2 createContextMenu(Cursor cursor, boolean top) {
		MenuItem2 menuItem;

		menuItem = new MenuItem2(7,
				getItemTitle(cursor), null, 0, null, new String[] {
						"contextmenu" },
                                new String[] {
                                                getItemKey(cursor),
                                                "userInterfaceIdiom:iPeng",
                                                "menu:year",
                                                "useContextMenu:1" });

		if (top) {
			// addActions calls this method again with top false for its "more" child, so the
			// context menu nests only once.
			addActions(menuItem, cursor);
		}

		return menuItem;
	}

}
