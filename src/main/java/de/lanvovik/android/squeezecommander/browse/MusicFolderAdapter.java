/*
 * Binds music-folder browse rows and turns them into menu items, branching each time on the
 * cursor's "type" column, which getItemType maps to folder, track or playlist (or -1). bindView
 * fills a BrowseItem with the title from column 3 and an icon chosen per type, loading cover art
 * for tracks through CachedImageLoader when lists show covers. createItem opens a deeper
 * "musicfolder" NativeMenuItem for folders, a play action or context menu for tracks, and a
 * context menu for playlists. getIdKey supplies the id key name each type uses.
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
import de.lanvovik.android.squeezecommander.mainmenu.MenuRequestBuilder;
import de.lanvovik.android.squeezecommander.mainmenu.NativeMenuItem;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.ArrayUtils;

public final class MusicFolderAdapter extends ItemCursorAdapter {

    /**
     * Type codes returned by getItemType; unknown types give -1, which matches no case, so such
     * rows get no type icon and createItem returns null for them.
     */
    private static final int TYPE_FOLDER = 0;
    private static final int TYPE_TRACK = 1;
    private static final int TYPE_PLAYLIST = 2;

    public MusicFolderAdapter(final Context context, LayoutInflater inflater, final String[] browseContextParams) {
        super(context, inflater, browseContextParams);
    }

    @Override
    public final View bindView(final Cursor cursor, final int position, final View convertView, final ViewGroup parent) {
        View v;


        View view;
        BrowseItem item;
        if (convertView == null) {
            view = inflater.inflate(R.layout.listitem_default, parent, false);
        }
        else {
            view = convertView;
        }
        item = (BrowseItem) view;
        // The view may be recycled, so the placeholder flag is reset and clear() runs before new
        // content is set.
        item.setIconPlaceholder(true);
        item.clear();
        int id = cursor.getInt(0);
        // Column 2 is read as the album id; it becomes the view tag and, for tracks, the id passed
        // to buildCoverUrl.
        int albumId = cursor.getInt(2);
        String title = cursor.getString(3);
        item.setTag(albumId);
        item.setText(0, title);
        v = item;

        switch (getItemType(cursor)) {
            case TYPE_FOLDER:
                item.setIconResource(R.drawable.homemenu_musicfolder);
                // Only folders get a right arrow here.
                item.setRightIcon(SqueezeCommander.getSettings().arrowRight);
                break;
            case TYPE_TRACK:
                if (SqueezeCommander.getSettings().isShowCoverArtLists()) {
                    // The cover URL is built from the album id alone, with no artwork URL, at the
                    // small cover size.
                    String artworkUrlFinal = Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(),
                            null,
                            "" + albumId,
                            AppSettings.smallCoverSize,
                            AppSettings.smallCoverSize);


                    CachedImageLoader.getInstance().load(item, artworkUrlFinal,
                            SqueezeCommander.getSettings().defaultCover,
                            SqueezeCommander.getSettings().placeholderResId,
                            albumId,
                            AppSettings.smallCoverSize,
                            this);
                }
                else {
                    item.setIconResource(R.drawable.defaultcover50);
                }
                break;
            case TYPE_PLAYLIST:
                item.setIconResource(R.drawable.homemenu_playlists);
                break;
        }
        return v;
    }

    private static int getItemType(final Cursor cursor) {
        // A null cursor yields -1, so callers fall through to their default branch.
        if (cursor == null) return -1;
        String type = cursor.getString(cursor.getColumnIndex("type"));
        // Example: type "track" gives TYPE_TRACK (1); any other string, or null, gives -1.
        return "folder".equals(type) ? MusicFolderAdapter.TYPE_FOLDER :
            "track".equals(type) ? MusicFolderAdapter.TYPE_TRACK :
                    "playlist".equals(type) ? MusicFolderAdapter.TYPE_PLAYLIST : -1;
    }

    @Override
    final protected String getIdKey(final Cursor cursor) {
        switch (getItemType(cursor)) {
            case TYPE_FOLDER:
                return "folder_id";
            case TYPE_TRACK:
                return "track_id";
            case TYPE_PLAYLIST:
                return "playlist_id";
        }
        // Unknown types have no id key, so null is returned.
        return null;
    }

    @Override
    public final MenuItem2 createItem(final Cursor cursor) {

        MenuItem2 menuItem;
        if (getItemType(cursor) == TYPE_FOLDER) {
            boolean folderIdParamReplaced = false;
            // Any "folder_id:" entry in the filtered params is replaced in place with this row's
            // item key; if none is found the key is appended instead, so the next request targets
            // this folder.
            String[] newContextParams = MenuRequestBuilder.filterParams(false, false, extraParams);
            if (newContextParams != null) {
                for (int i = 0; i < newContextParams.length; i++) {
                    if (newContextParams[i].startsWith("folder_id:")) {
                        newContextParams[i] = getItemKey(cursor);
                        folderIdParamReplaced = true;
                    }
                }
            }

            if (! folderIdParamReplaced) {
                newContextParams = ArrayUtils.concat(newContextParams, new String[]{getItemKey(cursor)});
            }

            // Opens the "musicfolder" menu one level deeper for this folder, with actions keyed by
            // "folder_id".
            menuItem = new NativeMenuItem(getItemTitle(cursor), "musicfolder", 0, null, newContextParams);
            addActions(menuItem, cursor, "folder_id");
        }
        else if (getItemType(cursor) == TYPE_TRACK) {
            // While enabled is set or the play mode is 3, a track tap shows the context menu;
            // otherwise it loads through "playlistcontrol cmd:load" with the filtered context
            // params.
            if (enabled || (SqueezeCommander.getPlayMode() == 3)) {
                // show the context menu instead of a play action
                menuItem = createContextMenu(cursor, true);
            }
            else {
                String[] menuItems = ArrayUtils.concat(
                        new String[]{"playlistcontrol", "cmd:load"},
                        MenuRequestBuilder.filterParams(false, false, extraParams));

                boolean startNow = SqueezeCommander.getSettings().isPlayOtherTracks();

                // The raw cursor position is passed as the index, unlike TracksAdapter, which
                // recounts it within the track's album.
                menuItem = buildPlayAction(SqueezeCommander.getPlayMode(), new String[]{getItemKey(cursor)}, startNow, menuItems, cursor.getPosition(), getItemTitle(cursor));
            }
        }
        else if (getItemType(cursor) == TYPE_PLAYLIST) {
            menuItem = createContextMenu(cursor,true);
        }
        else {
            menuItem = null;
        }
        return menuItem;
    }

    @Override
    public final MenuItem2 createContextMenu(final Cursor cursor, boolean addActions) {
        // The context menu item carries only the title; actions keyed by "folder_id" are attached
        // when addActions is true.
        MenuItem2 menuItem  =
                new MenuItem2(7,
                        getItemTitle(cursor)
                );

        if (addActions) {
            addActions(menuItem, cursor, "folder_id");
        }

        return menuItem;
    }
}
