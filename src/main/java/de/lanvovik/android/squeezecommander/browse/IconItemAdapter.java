/*
 * Shows cursor rows with a cover icon and turns a chosen row into a search item. bindView reads
 * the "icon" column. If it holds a usable id and the settings allow cover art in lists, the image
 * is handed to CachedImageLoader with this adapter as the listener; otherwise the default cover is
 * set directly. createItem builds a SearchItem from the title and the "cmd" column, and no context
 * menu is offered.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.SearchItem;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;

/**
 * An adapter for navigating trough a cursor whose items carry an icon.
 *
 * @see ItemCursorAdapter
 * @see AlbumAdapter
 */
public final class IconItemAdapter extends ItemCursorAdapter {

	public IconItemAdapter(Context context, LayoutInflater inflater,
			String[] extraParams) {
		super(context, inflater, extraParams);
	}

	@Override
	public final View bindView(Cursor cursor, int position, View convertView,
			ViewGroup parent) {
		BrowseItem itemView;
		int itemId;
		String itemName;
		String iconId;
		int type = cursor.getInt(1);

		/* Inflate a new view if none is offered for reuse */
		if (convertView == null) {
			itemView = (BrowseItem) inflater.inflate(R.layout.listitem_default,
					parent, false);
		} else {
			itemView = (BrowseItem) convertView;
		}

		itemView.setIconPlaceholder(true);
		itemView.clear();

		/* Drop the cursor's value in the text view */
		AppSettings settings = SqueezeCommander.getSettings();
		// The _id doubles as the view tag and as the image loading tag.
		itemId = cursor.getInt(0);
		itemName = cursor.getString(3);
		iconId = cursor.getString(cursor.getColumnIndex("icon"));

		itemView.setTag(itemId);

		/* Layout the rest of the view's controls */
		if (iconId != null && iconId.length() != 0 && !"0".equals(iconId)
				&& settings.isShowCoverArtLists()) {
			CachedImageLoader imageLoader = CachedImageLoader.getInstance();

			// The icon id goes into the second argument of buildCoverUrl, where AlbumAdapter
			// passes a track artwork id in the third. Because the row id is the loading tag,
			// onViewBitmapLoaded sets the bitmap only if the view's tag still matches. A recycled
			// view therefore never gets another row's cover.
			imageLoader.load(itemView, Helper.buildCoverUrl(
					SqueezeCommander.getCurrentServer(), iconId, null,
					AppSettings.smallCoverSize, AppSettings.smallCoverSize),
					settings.downloadingCover, settings.defaultCover, itemId,
					AppSettings.smallCoverSize, this);
		} else {
			itemView.setIcon(settings.defaultCover);
		}

		itemView.setText(0, itemName);
		itemView.setRightIcon(SqueezeCommander.getSettings().arrowRight);

		return itemView;
	}

	@Override
	public final MenuItem2 createItem(Cursor cursor) {
		return new SearchItem(getItemTitle(cursor), cursor.getString(cursor
				.getColumnIndex("cmd")), null);
	}

	@Override
	public final MenuItem2 createContextMenu(Cursor cursor, boolean top) {
		// These items have no context menu; callers receive null.
		return null;
	}
}
