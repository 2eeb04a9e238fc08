/*
 * Column names, in order, for cursor rows that describe commands.
 */
package de.lanvovik.android.squeezecommander.loader;

public final class CommandColumns extends ColumnsBase {
    public static final String[] columns = {"_id", "itemtype", "cmd", "name", "icon", "type", "weight"};
}
