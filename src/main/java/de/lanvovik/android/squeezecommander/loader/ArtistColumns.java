/*
 * Column names of an artist row, from the row id through the artist name to its text key.
 */
package de.lanvovik.android.squeezecommander.loader;

/**
 * The index comments give each name's position in row arrays.
 */
public final class ArtistColumns extends ColumnsBase {
  public final static String[] columns = new String[] {/* 0 */"_id", /* 1 */"itemtype", /* 2 */"id", /* 3 */"artist",
          /* 4 */"textkey" };
}
