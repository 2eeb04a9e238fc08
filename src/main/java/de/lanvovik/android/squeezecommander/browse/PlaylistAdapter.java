/*
 * Lists saved playlists: each row shows its title with a right arrow. createItem opens a
 * "playlistTracks" NativeMenuItem whose params are the filtered browse context plus this
 * playlist's item key. createContextMenu instead sends a "contextmenu" request with
 * "menu:playlist" and the playlist's key.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.MenuRequestBuilder;
import de.lanvovik.android.squeezecommander.mainmenu.NativeMenuItem;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.ArrayUtils;

public final class PlaylistAdapter extends ItemCursorAdapter {

    public PlaylistAdapter(final Context context, LayoutInflater inflater, final String[] browseContextParams) {
        super(context, inflater, browseContextParams);
    }

    @Override
    public final View bindView(final Cursor cursor, final int position, final View convertView, final ViewGroup parent) {
        BrowseItem item = (BrowseItem) ((convertView == null) ? inflater.inflate(R.layout.listitem_default, parent, false) : convertView);
        // Unlike the folder adapter, rows reserve no icon space; a recycled view is reset by
        // clear() before binding.
        item.setIconPlaceholder(false);
        item.clear();

        int id = cursor.getInt(0);
        int albumid = cursor.getInt(2);
        String title = cursor.getString(3);
        item.setTag(albumid);
        item.setText(0, title);

        item.setRightIcon(SqueezeCommander.getSettings().arrowRight);

        return item;
    }

    @Override
    public final MenuItem2 createItem(final Cursor cursor) {
        // The row's key is appended after the filtered context params, so the track list request
        // is scoped to this playlist.
        String[] newContextParams = ArrayUtils.concat(MenuRequestBuilder.filterParams(false, false, extraParams), new String[]{getItemKey(cursor)});
        NativeMenuItem nativeMenuItem = new NativeMenuItem(getItemTitle(cursor), "playlistTracks", 1, null, newContextParams);
        addActions(nativeMenuItem, cursor);
        return nativeMenuItem;
    }

    @Override
    public final MenuItem2 createContextMenu(final Cursor cursor, boolean addActions) {
        MenuItem2 menuItem = new MenuItem2(7, getItemTitle(cursor),
                null, 0, null, new String []{"contextmenu"}, new String[]{
                getItemKey(cursor),
                "userInterfaceIdiom:iPeng",
                "menu:playlist",
                "useContextMenu:1"
        });

        if (addActions) {
            // addActions is called without an id key name here, unlike MusicFolderAdapter, which
            // passes "folder_id".
            addActions(menuItem, cursor);
        }

        return menuItem;

    }
}
