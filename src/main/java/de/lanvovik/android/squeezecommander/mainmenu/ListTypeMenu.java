/*
 * Menu adapter for one numeric list type whose rows come from the loader. The constructor reads
 * the adapter's keywords to decide whether to prepend an "all" entry and whether to show optional
 * items. rebuildSections groups cursor rows into section headers using the root node's item name
 * and value keys. The list type also picks the column table that findColumnIndex searches, so both
 * methods must agree on the same numbering.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.database.Cursor;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.loader.AbstractLoader;
import de.lanvovik.android.squeezecommander.loader.AlbumColumns;
import de.lanvovik.android.squeezecommander.loader.ArtistColumns;
import de.lanvovik.android.squeezecommander.loader.CursorLoader;
import de.lanvovik.android.squeezecommander.loader.GenreColumns;
import de.lanvovik.android.squeezecommander.loader.TrackColumns;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.loader.YearColumns;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.common.NetworkUtils;

public final class ListTypeMenu extends MenuAdapterBase {

    /**
     * Selects both the "all" label in the constructor and the column table in findColumnIndex.
     */
    private int listType;
    private boolean hasAllItem;

    public ListTypeMenu(Handler handler, AbstractLoader loader, LoadListener loadListener, MenuItem2 rootNode, int listType) {
        super(handler, loader, loadListener, rootNode);

        this.listType = listType;

        String allItemLabel = null;
        boolean showOptionalItems = true;

        // Search results get neither an "all" entry nor optional items. Type 0 always gets an
        // all-albums entry, and type 1 gets all-songs only when filtered by artist or genre.
        if (!ArrayUtils.anyStartsWith(getKeywords(), "search:")) {
            switch (listType) {
                case 0: {
                    allItemLabel = Strings.getString(R.string.ALL_ALBUMS);
                } break;
                case 1: {
                    if (ArrayUtils.anyStartsWith(getKeywords(), "artist_id:", "genre_id:")) {
                        allItemLabel = Strings.getString(R.string.ALL_SONGS);
                    }
                } break;
            }
        } else {
            showOptionalItems = false;
        }

        if (allItemLabel != null) {
            addItem(new IndexedLabel(listType, allItemLabel));
            this.hasAllItem = true;
        } else {
            this.hasAllItem = false;
        }

        // The second flag is true only when the root node has no item name. The root must be a
        // NativeMenuItem here because it is cast without a check.
        addOptionalItems(showOptionalItems, ((NativeMenuItem) this.rootNode).getItemName() == null);
    }

    @Override
    protected final void rebuildSections() {

        boolean rebuilt = false;

        if (rootNode instanceof NativeMenuItem && loader instanceof CursorLoader) {

            String nameKey = ((NativeMenuItem) rootNode).getItemName();
            String valueKey = ((NativeMenuItem) rootNode).getItemValue();

            // A missing value key falls back to the name key, so headers show the same column used
            // for grouping.
            if (valueKey == null || valueKey.length() == 0) {
                valueKey = nameKey;
            }

            int nameColIdx = findColumnIndex(nameKey);
            int valueColIdx = findColumnIndex(valueKey);

            // If the name key is not in the column table, rebuilt stays false and the base
            // sections are used. This includes a null name key, since equals with null is false.
            if (nameColIdx >= 0) {
                CursorLoader cursorLoader = (CursorLoader) loader;
                sectionItems.clear();

                String lastValue = null;

                for (int i = 0; i < cursorLoader.countRows(); i++) {
                    Object row = cursorLoader.getItem(i);
                    if (row instanceof Cursor) {
                        Cursor item = (Cursor) row;
                        // A header starts at each row whose name differs from the previous row's:
                        // names A, A, B give headers at rows 0 and 2, each labelled from the value
                        // column.
                        if (!NetworkUtils.equalsNullSafe(item.getString(nameColIdx), lastValue)) {
                            lastValue = item.getString(nameColIdx);
                            sectionItems.add(new SectionHeader(this, i, item.getString(valueColIdx)));
                        }
                    }
                }

                rebuilt = true;
            }
        }

        if (!rebuilt) {
            super.rebuildSections();
        }
    }

    /**
     * Returns the position of key in the column table for list type 0, 1, 2, 3 or 12, and -1 for
     * any other type or an unknown key.
     */
    private int findColumnIndex(String key) {
        String[] columns = null;
        switch (listType) {
            case 0: {
                columns = ArtistColumns.columns;
            } break;
            case 1: {
                columns = AlbumColumns.columns;
            } break;
            case 2: {
                columns = GenreColumns.columns;
            } break;
            case 3: {
                columns = TrackColumns.columns;
            } break;
            case 12: {
                columns = YearColumns.columns;
            } break;
        }
        if (columns != null) {
            for (int i = 0; i < columns.length; i++) {
                if (columns[i].equals(key)) {
                    return i;
                }
            }
        }
        return -1;
    }
}
