/*
 * Column names, in order, for cursor rows that describe playlists.
 */
package de.lanvovik.android.squeezecommander.loader;

public final class PlaylistColumns extends ColumnsBase {
    public static final String columns[] = {"_id", "itemtype", "id", "playlist", "textkey"};
}
