/*
 * Column names, in order, for cursor rows that describe files.
 */
package de.lanvovik.android.squeezecommander.loader;

public final class FileColumns extends ColumnsBase {
    public static final String columns[] = {"_id", "itemtype", "id", "filename", "type", "textkey"};
}
