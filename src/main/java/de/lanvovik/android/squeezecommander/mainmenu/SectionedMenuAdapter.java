/*
 * Cursor-backed adapter that groups rows into sections. Each progress update rebuilds the header
 * list from the rows loaded so far, before the base class handles the update. Starting a new query
 * clears the headers.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.database.Cursor;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.loader.AbstractLoader;
import de.lanvovik.android.squeezecommander.loader.CursorLoader;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.util.Strings;

/**
 * Adds a section header before each series of menu rows having the same type.
 */
public final class SectionedMenuAdapter extends MenuAdapterBase {

	public SectionedMenuAdapter(Handler handler, AbstractLoader loader, LoadListener listener, MenuItem2 node) {
		super(handler, loader, listener, node);
	}

	@Override
	public final void onProgress(int itemsDone, int itemsMax) {
		if (this.rootNode != null) {
			CursorLoader cursorLoader = (CursorLoader) this.loader;
			// Headers are rebuilt from row 0 on every update, so they always match the current
			// rows.
			sectionItems.clear();
			int typeVal = -1;
			// Rows that are not a Cursor are skipped and leave the last type unchanged.
			for (int i = 0; i < cursorLoader.countRows(); i++) {
				Object menuItem = cursorLoader.getItem(i);
				if (menuItem instanceof Cursor) {
					// column 1 holds the row type
					int rowType = ((Cursor) menuItem).getInt(1);
					// A header starts wherever the type differs from the previous one. Example:
					// types 0,0,1,3,3 give headers at rows 0 (artists), 2 (albums) and 3 (songs).
					if (rowType != typeVal) {
						String label = null;
						// Pairs of types share a label; a type not listed still gets a header,
						// with a null label.
						switch (rowType) {
							case 3:
							case 7:
								label = Strings.getString(R.string.SONGS);
								break;
							case 1:
							case 5:
								label = Strings.getString(R.string.ALBUMS);
								break;
							case 0:
							case 4:
								label = Strings.getString(R.string.ARTISTS);
								break;
							case 2:
							case 6:
								label = Strings.getString(R.string.GENRES);
								break;
							case 9:
								label = Strings.getString(R.string.PLAYLISTS);
								break;
						}

						// The header's position is the index of the first row of its section.
						sectionItems.add(new SectionHeader(this, i, label));
						typeVal = rowType;
					}
				}
			}
		}
		super.onProgress(itemsDone, itemsMax);
	}

	@Override
	public final void setQuery(String query) {
		// Cleared before the new query starts, so old headers never sit over new rows.
		this.sectionItems.clear();
		super.setQuery(query);
	}
}
