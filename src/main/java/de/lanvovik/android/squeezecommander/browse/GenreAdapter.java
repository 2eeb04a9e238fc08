/*
 * Renders genre rows from a cursor and builds the menu items for opening a genre or requesting its
 * context menu. Rows use cursor columns id (0), type (1) and title (3). Album-like rows go to the
 * shared renderer, and the rest are drawn here. Opening a genre yields a native "artists" item.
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

public final class GenreAdapter extends ItemCursorAdapter {

    public GenreAdapter(final Context context, LayoutInflater inflater, final String[] browseContextParams) {
        super(context, inflater, browseContextParams);
    }

    @Override
    public final View bindView(final Cursor cursor, final int position, final View convertView, final ViewGroup parent) {
        View v;
        // Rows whose type in column 1 is album-like use the shared default rendering. All other
        // rows are drawn as plain artist entries.
        if (isAlbumLikeType(cursor.getInt(1))) {
            v = bindDefaultView(cursor, convertView, parent);
        }
        else {
            v = convertView;
            // A recycled view is reused and cast to BrowseItem. Otherwise a default list row is
            // inflated without attaching it to the parent.
            BrowseItem item = (BrowseItem) ((v == null) ? inflater.inflate(R.layout.listitem_default, parent, false) : v);
            // A reused row may still hold the icon or text of an earlier binding, so the
            // placeholder is switched off and the row is cleared before filling.
            item.setIconPlaceholder(false);
            item.clear();

            int id = cursor.getInt(0);
            final String title = cursor.getString(3);
            // The integer id goes into the view tag, and the title fills text slot 0, with the
            // settings' right-arrow icon beside it.
            item.setTag(id);
            item.setText(0, title);
            item.setRightIcon(SqueezeCommander.getSettings().arrowRight);
            v = item;
        }
        return v;
    }

    @Override
    public final MenuItem2 createItem(final Cursor cursor) {
        // The genre's key is appended after the filtered browse context. The next level therefore
        // sees the parent filters plus this genre.
        String[] newContextParams = ArrayUtils.concat(MenuRequestBuilder.filterParams(false, false, extraParams), new String[]{getItemKey(cursor)});
        // The item's actions are then added from the same cursor row.
        NativeMenuItem nativeMenuItem = new NativeMenuItem(getItemTitle(cursor), "artists", 0, null, newContextParams);
        addActions(nativeMenuItem, cursor);
        return nativeMenuItem;
    }

    @Override
    public final MenuItem2 createContextMenu(final Cursor cursor, boolean addActions) {
        // The context menu is a "contextmenu" request whose parameters are the genre's key plus
        // fixed values naming the genre menu and the iPeng interface idiom.
        MenuItem2 menuItem = new MenuItem2(7, getItemTitle(cursor),
                null, 0, null, new String []{"contextmenu"}, new String[]{
                getItemKey(cursor),
                "userInterfaceIdiom:iPeng",
                "menu:genre",
                "useContextMenu:1"
        });

        // Callers that want only the request, without the row's actions, pass false.
        if (addActions) {
            addActions(menuItem, cursor);
        }

        return menuItem;

    }
}
