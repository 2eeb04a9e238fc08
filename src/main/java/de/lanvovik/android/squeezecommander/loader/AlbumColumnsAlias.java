package de.lanvovik.android.squeezecommander.loader;

/**
 * Same columns as {@link AlbumColumns}, under a separate class.
 */
public final class AlbumColumnsAlias extends AlbumColumns {

}
