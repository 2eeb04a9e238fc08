/*
 * Keeps the server's genre list in the "genres" table, ordered by textkey. CacheBase calls the
 * schema methods when building or rebuilding, and it subscribes the genres loader returned by
 * createLoader. GenreWriter stores each packet from that loader and relays progress and completion
 * back to this cache. getLimit supplies the expected row count for the sync report.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.android.squeezecommander.loader.GenreColumns;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.TextFormatter;

public final class GenreCache extends CacheBase {
    public GenreCache(DatabaseManager helper) {
        super(helper, "genres", "textkey");
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        // Only the id, the genre and the textkey bucket are stored; GenreWriter writes 2 as the
        // item type.
        db.execSQL((TextFormatter.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,  %s %s, %s %s, %s %s, %s %s)", table, "_id", "itemtype", "INTEGER", "id", "VARCHAR", "genre", "VARCHAR", "textkey", "VARCHAR")));
    }

    @Override
    public final void createIndexes(SQLiteDatabase db) {
        // This index backs the ORDER BY textkey used by query and queryById.
        db.execSQL((TextFormatter.format("CREATE INDEX IF NOT EXISTS %s on %s (%s)", "textkeyIdx", table, "textkey")));
    }

    @Override
    public final void dropIndexes(SQLiteDatabase db) {
        db.execSQL("DROP INDEX IF EXISTS textkeyIdx");
    }

    @Override
    public final String[] getColumns() {
        return GenreColumns.columns;
    }

    @Override
    public final Subscription createLoader(CometClient comet) {
        // Requests the genres list with the single tag "tags:s".
        return new Subscription(new GenreWriter(this), new String[]{"genres"}, "genres_loop", new String[]{"tags:s"});
    }

    @Override
    protected final int getLimit() {
        ServerModel serverModel = helper.getPlayer();
        // Falls back to 1 when no server is selected.
        return serverModel != null ? serverModel.getGenreCount() : 1;
    }
}
