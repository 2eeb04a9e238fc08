/*
 * Constants only; PLAYLIST_TRACKS is the very array TrackColumns.columns, so editing either one
 * changes both.
 */
package de.lanvovik.android.squeezecommander.loader;

/** The "playlists tracks" query and the columns of its rows, which are track rows. */
public final class MediaColumns extends ColumnsBase {
    public static final String[] mediaTypes = {"playlists", "tracks"};
    public static final String[] PLAYLIST_TRACKS = TrackColumns.columns;
}
