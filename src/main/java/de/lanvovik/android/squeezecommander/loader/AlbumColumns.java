/*
 * Column names of album rows, where the index comments give each name's position in the array.
 */
package de.lanvovik.android.squeezecommander.loader;

public class AlbumColumns extends ColumnsBase {
  public final static String[] columns = new String[] {
    /*0*/ "_id",
    /*1*/ "itemtype",
    /*2*/ "id",
    /*3*/ "album",
    /*4*/ "artwork_track_id",
    /*5*/ "year",
    /*6*/ "artist",
    /*7*/ "compilation",
    /*8*/ "textkey"
  };
}
