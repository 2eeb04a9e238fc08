/*
 * Receives genre packets from the comet subscription and writes them into GenreCache's table, one
 * transaction per packet, then reports progress. The end of the stream completes the cache. Items
 * that are not JSON objects are skipped.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.comet.CometCallback;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class GenreWriter implements CometCallback {
    private GenreCache cache;

    GenreWriter(GenreCache _cache) {
        cache = _cache;
    }

    @Override
    public final void onPacket(int start, int resultSize, JsonArray items) {
        if (items != null) {
            SQLiteDatabase db = cache.helper.getDatabase();
            db.beginTransaction();
            try {
                // Reused for every row; each item sets all four keys before replace.
                ContentValues values = new ContentValues();
                for (int i = 0; i < items.size(); i++) {
                    Object o = items.get(i);
                    if (o instanceof JsonItem) {
                        JsonItem jsonItem = (JsonItem) o;
                        values.put("itemtype", Integer.valueOf(2));
                        values.put("id", jsonItem.getString("id"));
                        values.put("genre", jsonItem.getString("genre"));

                        // keys outside A-Z are grouped under "#"
                        String key = jsonItem.getString("textkey");
                        // A key is kept only if it occurs within the A-Z string; null and empty
                        // keys also become "#".
                        if (key == null || key.length() == 0 || !"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(key)) {
                            key = "#";
                        }
                        values.put("textkey", key);
                        db.replace(cache.getTable(), null, values);
                    }
                }
                db.setTransactionSuccessful();
                // Reported after the transaction is marked successful: for example, start 0 with
                // 100 items reports 100 of resultSize.
                cache.onProgress(start + items.size(), resultSize);
            } catch (Exception e) {
                e.printStackTrace();
                // A failed packet rolls back and sets the genre total in helper.totals to "-1".
                cache.helper.totals.put("totalGenres", "-1");
            } finally {
                db.endTransaction();
            }
        }
    }

    @Override
    public final void onPacket(int start, int resultSize, JsonItem item) {
    }

    @Override
    public final void onDisconnect() {
        // Completion comes from the disconnect, not from the last packet.
        cache.onComplete();
    }
}
