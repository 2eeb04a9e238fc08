/*
 * Holds the newest albums, up to 200, in the "newmusic" table, using the same columns as
 * AlbumCache. The loader asks the server for albums sorted as new. NewMusicWriter stops the
 * subscription itself once 200 rows have arrived, and getMaxItems and getLimit cap the reported
 * sync at the same 200. With a null orderBy, queries return rows in SQLite's own order.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.android.squeezecommander.loader.AlbumColumnsAlias;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.TextFormatter;

public final class NewMusicCache extends CacheBase {
    public NewMusicCache(DatabaseManager helper) {
        super(helper, "newmusic", null);
    }

    @Override
    public final String[] getColumns() {
        // Rows are read through the alias column set rather than AlbumColumns.
        return AlbumColumnsAlias.columns;
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        db.execSQL((TextFormatter.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,  %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s)", table, "_id", "itemtype", "INTEGER", "id", "VARCHAR", "album", "VARCHAR", "artist", "VARCHAR", "artwork_track_id", "VARCHAR", "year", "INTEGER", "compilation", "INTEGER", "textkey", "VARCHAR")));
    }

    @Override
    public final void createIndexes(SQLiteDatabase db) {
    }

    @Override
    public final void dropIndexes(SQLiteDatabase db) {
    }

    @Override
    public final Subscription createLoader(CometClient comet) {
        // The writer receives the comet client so it can cancel this subscription once the cap is
        // reached.
        return new Subscription(new NewMusicWriter(this, comet), new String[]{"albums"}, "albums_loop", new String[]{"tags:lyjwas", "sort:new"});
    }

    @Override
    public final int getMaxItems() {
        return 200;
    }

    @Override
    protected final int getLimit() {
        ServerModel serverModel = helper.getPlayer();
        // For example, 1500 albums on the server gives 200 and 40 albums gives 40; with no server
        // selected the result is 1.
        return serverModel != null ? Math.min(200, serverModel.getAlbumCount()) : 1;
    }
}
