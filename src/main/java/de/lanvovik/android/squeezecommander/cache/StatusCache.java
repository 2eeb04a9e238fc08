/*
 * A key/value store in the "status" table with no server loader: load does nothing and
 * createLoader returns null, so no subscription is ever started for it. put writes a value and
 * getIntValue reads one back as an integer. Queries through CacheBase are ordered by mykey.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.TextFormatter;

public final class StatusCache extends CacheBase {
    public StatusCache(DatabaseManager helper) {
        super(helper, "status", "mykey");
    }

    @Override
    public final void createTable(SQLiteDatabase db) {
        // mykey is UNIQUE, which is what allows put to replace the row of an existing key.
        db.execSQL((TextFormatter.format("CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT,  %s %s, %s %s)", table, "_id", "mykey", "VARCHAR UNIQUE", "myvalue", "VARCHAR")));
    }

    @Override
    public final void createIndexes(SQLiteDatabase db) {
    }

    @Override
    public final void dropIndexes(SQLiteDatabase db) {
    }

    @Override
    public final String[] getColumns() {
        return new String[]{"_id", "mykey", "myvalue"};
    }

    @Override
    protected final int getLimit() {
        // No rows are fetched from the server, so the reported sync size is 0.
        return 0;
    }

    @Override
    public final Subscription createLoader(CometClient CometClient) {
        return null;
    }

    /**
     * Overridden as empty, so neither refresh nor load starts a subscription or sets the
     * in-progress mark.
     */
    @Override
    public final void load(CometClient comet) {
    }

    public final void put(String key, String value) {
        final SQLiteDatabase db = helper.getDatabase();
        final ContentValues values = new ContentValues();
        values.put("mykey", key);
        values.put("myvalue", value);
        // replace deletes the row that holds the same key and inserts a new one, so each key has
        // at most one row.
        db.replace(table, null, values);
    }

    public final int getIntValue(String key) {
        final SQLiteDatabase db = helper.getDatabase();
        String value = null;
        Cursor cursor = db.query(table, new String[]{"myvalue"}, "mykey=?", new String[]{key}, null, null, null);
        if (cursor.moveToFirst()) {
            value = cursor.getString(cursor.getColumnIndex("myvalue"));
        }
        cursor.close();
        if (value != null) {
            try {
                return Integer.parseInt(value);
            } catch (Exception e) {
            }
        }
        // Returns -1 when the key is missing, its value is null, or the value does not parse: for
        // example, "12" gives 12 and "abc" gives -1.
        return -1;
    }

}
