/*
 * Receives artist list packets from the comet subscription and writes each item into the table of
 * the ArtistsTable it was built with, then forwards progress and completion to that cache. Each
 * packet is written in its own transaction, so a failure rolls back only that packet.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.comet.CometCallback;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class ArtistWriter implements CometCallback {
    private ArtistsTable cache;

    ArtistWriter(ArtistsTable _cache) {
        cache = _cache;
    }

    @Override
    public final void onPacket(int start, int resultSize, JsonArray items) {
        if (items != null) {
            SQLiteDatabase db = cache.helper.getDatabase();
            db.beginTransaction();
            try {
                // One ContentValues is reused for every row; each item sets all four keys before
                // replace, so no value carries over from the previous item.
                ContentValues values = new ContentValues();
                for (int i = 0; i < items.size(); i++) {
                    Object o = items.get(i);
                    if (o instanceof JsonItem) {
                        JsonItem jsonItem = (JsonItem) o;
                        // Artist rows get item type 0; genre rows get 2 and new-music albums get
                        // 1.
                        values.put("itemtype", Integer.valueOf(0));
                        values.put("id", jsonItem.getString("id"));
                        values.put("artist", jsonItem.getString("artist"));

                        // keys outside A-Z are grouped under "#"
                        String key = jsonItem.getString("textkey");
                        if (key == null || key.length() == 0 || !"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(key)) {
                            key = "#";
                        }
                        values.put("textkey", key);
                        db.replace(cache.getTable(), null, values);
                    }
                }
                db.setTransactionSuccessful();
                // Progress counts the whole packet: for example, start 100 with 50 items reports
                // 150 of resultSize.
                cache.onProgress(start + items.size(), resultSize);
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the artist total in helper.totals is set to "-1", and the transaction
                // is never marked successful, so this packet's rows roll back.
                cache.helper.totals.put("totalArtists", "-1");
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
        // When the stream closes, the load ends through the cache's onComplete.
        cache.onComplete();
    }
}
