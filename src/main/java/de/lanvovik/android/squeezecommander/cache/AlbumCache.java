/*
 * Keeps a local SQLite copy of the server's album list in the "albums" table, ordered by textkey.
 * CacheBase drives the life cycle: it calls createTable and createIndexes when building or
 * rebuilding, and it subscribes the Subscription from createLoader, whose AlbumsListener receives
 * the album packets. getLimit sizes the sync that CacheBase reports. getSortTags is the hook a
 * subclass such as ArtflowCache overrides to fetch the same rows in another server sort while
 * reusing the schema. getArtworkIds turns the stored rows into small cover URLs.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.loader.AlbumColumns;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.TextFormatter;

import java.util.ArrayList;

public class AlbumCache extends CacheBase {
    public AlbumCache(DatabaseManager helper) {
        this(helper, "albums", "textkey");
    }

    /**
     * Lets a subclass keep this schema and loader under another table name and ordering.
     */
    public AlbumCache(DatabaseManager helper, String tableName, String orderBy) {
        super(helper, tableName, orderBy);
    }

    @Override
    public final String[] getColumns() {
        return AlbumColumns.columns;
    }

    @Override
    public final void dropIndexes(SQLiteDatabase db) {
        // These index names must match those in createIndexes, so that backupTable and rebuild can
        // drop them before recreating.
        db.execSQL("DROP INDEX IF EXISTS textkeyIdx");
        db.execSQL("DROP INDEX IF EXISTS idIdx");
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        // The column set mirrors NewMusicCache, so the same album columns can be read from either
        // table; SQLite assigns _id.
        String sql = TextFormatter.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,  %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s, %s %s)", table, "_id", "itemtype", "INTEGER", "id", "VARCHAR", "album", "VARCHAR", "artist", "VARCHAR", "artwork_track_id", "VARCHAR", "year", "INTEGER", "compilation", "INTEGER", "textkey", "VARCHAR");
        db.execSQL(sql);
    }

    @Override
    public final void createIndexes(SQLiteDatabase db) {
        db.execSQL((TextFormatter.format("CREATE INDEX IF NOT EXISTS %s on %s (%s)", "textkeyIdx", table, "textkey")));
        db.execSQL((TextFormatter.format("CREATE INDEX IF NOT EXISTS %s on %s (%s)", "idIdx", table, "id")));
    }

    @Override
    public final Subscription createLoader(CometClient comet) {
        return new Subscription(new AlbumsListener(this), new String[]{"albums"}, "albums_loop", getSortTags());
    }

    /**
     * These are the request tags sent with the albums subscription; overriding only this method
     * changes which sort the server applies.
     */
    protected String[] getSortTags() {
        return new String[]{"tags:lyjwas", "sort:album"};
    }

    @Override
    protected final int getLimit() {
        ServerModel serverModel = helper.getPlayer();
        // Falls back to 1 when no server is selected, so the sync started in onStart still gets a
        // count.
        return serverModel != null ? serverModel.getAlbumCount() : 1;
    }

    /**
     * Does nothing without a helper or a selected server; the thread name carries the server's
     * display name.
     */
    public final void prefetch() {
        if (helper != null) {
            ServerModel serverModel = helper.getPlayer();
            if (serverModel != null) {
                new LoadAlbumsThread(this, "prefetch-" + serverModel.getDisplayName(), serverModel).start();
            }
        }
    }

    @Override
    public final ArrayList getArtworkIds() {
        // Stays null when query returns null, for example because the database is unavailable or
        // the query failed.
        ArrayList arrayList = null;
        Cursor cursor = query();
        if (cursor != null && helper != null) {
            ServerModel serverModel = helper.getPlayer();
            int columnIndex = cursor.getColumnIndex("artwork_track_id");
            arrayList = new ArrayList();
            while (cursor.moveToNext()) {
                String string = cursor.getString(columnIndex);
                // Rows with a null, empty or "0" artwork id yield no URL.
                if (string != null && string.length() != 0 && !"0".equals(string)) {
                    // Requests a square cover with AppSettings.smallCoverSize on each side.
                    String url = Helper.buildCoverUrl(serverModel, null, string, AppSettings.smallCoverSize, AppSettings.smallCoverSize, false);
                    if (url != null && url.length() > 0) {
                        arrayList.add(url);
                    }
                }
            }
            // The cursor is closed only after the full walk; the list keeps the cursor's textkey
            // order.
            cursor.close();
        }
        return arrayList;
    }

}
