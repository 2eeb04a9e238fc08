/*
 * Binds track rows and builds the menu items for them. bindView hands rows whose column 1 is an
 * album-like type to bindDefaultView and otherwise fills a BrowseItem with title, artist and year,
 * duration, and optional cover art. createItem either opens the track's context menu or builds a
 * playlistcontrol load action. When the browse context names no album or playlist, it adds the
 * track's album id and counts back through the cursor to find the track's index within that album.
 * Subclasses such as PlaylistTracksAdapter override bindView but share createItem and
 * createContextMenu, which are final.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.MenuRequestBuilder;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.common.NetworkUtils;

public class TracksAdapter extends ItemCursorAdapter {

    /**
     * Set once in the constructor; when false, rows show no icon.
     */
    protected boolean showArtwork;

    public TracksAdapter(final Context context, LayoutInflater inflater, final String[] browseContextParams, boolean showArtwork) {
        super(context, inflater, browseContextParams);
        this.showArtwork = showArtwork;
    }

    @Override
    public View bindView(final Cursor cursor, final int position, final View convertView, final ViewGroup parent) {
        View v;
        // Rows whose column 1 is an album-like type use the inherited default layout; all others
        // get the track layout below.
        if (isAlbumLikeType(cursor.getInt(1))) {
            v = bindDefaultView(cursor, convertView, parent);
        }
        else {
            v = convertView;
            BrowseItem item = (BrowseItem)((v == null) ? inflater.inflate(R.layout.listitem_default, parent, false) : v);


            int id = cursor.getInt(0);
            int itemType = cursor.getInt(2);
            final String title = cursor.getString(3);

            // Columns are looked up by name on every bind, unlike PlaylistTracksAdapter, which
            // caches the indices in a holder.
            final String artworkTrackId = cursor.getString(cursor.getColumnIndex("artwork_track_id"));
            final String artworkUrl = cursor.getString(cursor.getColumnIndex("artwork_url"));

            int year = cursor.getInt(cursor.getColumnIndex("year"));
            String artist = cursor.getString(cursor.getColumnIndex("artist"));
            Float duration = cursor.getFloat(cursor.getColumnIndex("duration"));

            item.setTag(id);

            if (showArtwork) {
                item.setIconPlaceholder(true);

                final AppSettings settings = SqueezeCommander.getSettings();

                String artworkUrlFinal = Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(),
                        artworkUrl,
                        artworkTrackId,
                        AppSettings.smallCoverSize,
                        AppSettings.smallCoverSize);

                // A cover loads only when a URL could be built and list cover art is enabled;
                // otherwise the placeholder resource is shown.
                if ((artworkUrlFinal != null) && (settings.isShowCoverArtLists())) {
                    CachedImageLoader.getInstance().load(item, artworkUrlFinal,
                            settings.defaultCover,
                            settings.placeholderResId,
                            id,
                            AppSettings.smallCoverSize,
                            this);
                }
                else {
                    item.setIconResource(settings.placeholderResId);
                }

            }
            else {
                item.setIconPlaceholder(false);
                item.setIcon((Bitmap)null);
            }
            // A duration of 0 or below leaves the right-hand title empty.
            if (duration > 0) {
                item.setTitle(de.lanvovik.android.squeezecommander.util.Helper.formatDuration(duration));
            }
            else {
                item.setTitle((CharSequence)null);
            }
            String secondLine = artist + ((year > 0) ? " (" + year + ")" : "");

            item.setText(0, title);
            item.setText(1, secondLine);

            // Clears any right icon left on a recycled view.
            item.setRightIcon(null);
            v = item;

        }
        return v;
    }

    @Override
    public final MenuItem2 createItem(final Cursor cursor) {
        MenuItem2 menuItem;
        // While enabled is set or the play mode is 3, tapping a track opens its context menu
        // instead of building a play action.
        if (enabled || (SqueezeCommander.getPlayMode() == 3)) {
            // show the context menu instead of a play action
            menuItem = createContextMenu(cursor, true);
        }
        else {
            int position = cursor.getPosition();
            int index = position;
            String albumId;
            // The filtered browse params form the base of the load request.
            String[] playlistControlParams = MenuRequestBuilder.filterParams(false, false, extraParams);

            // The album id is added only if the params have no "album_id:" or "playlist_id:" entry
            // and the row's album_id column is non-empty.
            if ((!ArrayUtils.anyStartsWith(playlistControlParams, "album_id:", "playlist_id:")) &&
                                        (((albumId = cursor.getString(cursor.getColumnIndex("album_id")))!=null)&&(albumId.length()>0))) {

                // add album id if neither album nor playlist is given and the track has an album id

                playlistControlParams = ArrayUtils.concat(playlistControlParams, new String[]{
                        "album_id:" + albumId});
                // Example: rows 3, 4 and 5 share album A and row 2 does not; tapping row 5 walks
                // back past 4 and 3, stops at 2, and yields index 2, the third track of album A.
                // The walk also stops at the cursor's first row.
                index = 0;
                // count the preceding tracks of the same album
                while (cursor.moveToPrevious() && (NetworkUtils.equalsNullSafe(albumId, cursor.getString(cursor.getColumnIndex("album_id"))))) {
                    index++;
                }

                // restore cursor position
                cursor.moveToPosition(position);
            }

            // The request is "playlistcontrol cmd:load" followed by the params.
            String[] menuItems = ArrayUtils.concat(
                    new String[]{"playlistcontrol", "cmd:load"},
                    playlistControlParams);

            // startNow comes from the play-other-tracks setting.
            boolean startNow = SqueezeCommander.getSettings().isPlayOtherTracks();
            if (ArrayUtils.anyStartsWith(extraParams, "search:")) {
                // don't play when browsing search result
                startNow = false;
            }

            // The index is either the cursor position or, when an album id was added, the position
            // within that album.
            menuItem = buildPlayAction(SqueezeCommander.getPlayMode(), new String[]{getItemKey(cursor)}, startNow, menuItems, index, getItemTitle(cursor));
        }
        return menuItem;
    }

    @Override
    public final MenuItem2 createContextMenu(final Cursor cursor, boolean addActions) {
        // The request has the same shape as PlaylistAdapter's context menu and differs only in
        // "menu:track".
        MenuItem2 menuItem = new MenuItem2(7, getItemTitle(cursor),
                null, 0, null, new String []{"contextmenu"}, new String[]{
                getItemKey(cursor),
                "userInterfaceIdiom:iPeng",
                "menu:track",
                "useContextMenu:1"
        });

        if (addActions) {
            addActions(menuItem, cursor);
        }

        return menuItem;
    }
}
