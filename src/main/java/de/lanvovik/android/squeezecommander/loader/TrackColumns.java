/*
 * Constants only; the position of each name is its cursor column, so itemtype is column 1, the one
 * SearchCursorLoader writes by index.
 */
package de.lanvovik.android.squeezecommander.loader;

/** Columns of track rows (titles, playlist entries), filled by the tags aldetyJK and adyNJKjl. */
public final class TrackColumns extends ColumnsBase {
    public static final String[] columns = {"_id", "itemtype", "id", "title", "artist", "album", "album_id",
            "duration", "year", "artwork_track_id", "artwork_url", "coverart"};
}
