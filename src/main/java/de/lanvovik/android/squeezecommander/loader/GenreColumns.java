/*
 * Column names, in order, for cursor rows that describe genres.
 */
package de.lanvovik.android.squeezecommander.loader;

public final class GenreColumns extends ColumnsBase {
    public static final String columns[] = {"_id", "itemtype", "id", "genre", "textkey"};
}
