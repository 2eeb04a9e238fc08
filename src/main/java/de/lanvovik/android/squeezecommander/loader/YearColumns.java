/*
 * Column names, in order, for cursor rows that describe years.
 */
package de.lanvovik.android.squeezecommander.loader;

public final class YearColumns extends ColumnsBase {
    public static final String columns[] = {"_id", "itemtype", "year", "year"};
}
