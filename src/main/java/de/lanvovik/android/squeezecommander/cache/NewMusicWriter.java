/*
 * Stores album packets from the new-music subscription in NewMusicCache's table until 200 rows are
 * reached. It then cancels the subscription and completes the cache itself instead of waiting for
 * the disconnect. Each packet is written in one transaction.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.CometCallback;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class NewMusicWriter implements CometCallback {
    /**
     * The comet client the subscription runs on; it is needed to cancel the subscription.
     */
    private CometClient loader;
    private NewMusicCache cache;

    NewMusicWriter(NewMusicCache _cache, CometClient _loader) {
        cache = _cache;
        loader = _loader;
    }

    @Override
    public final void onPacket(int start, int resultSize, JsonArray items) {
        int i;
        if (items != null) {
            SQLiteDatabase db = cache.helper.getDatabase();
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                // Items past position 200 are not written: for example, start 150 with 100 items
                // writes only the first 50.
                for (i = 0; i < items.size() && start + i < 200; i++) {
                    Object o = items.get(i);
                    if (o instanceof JsonItem) {
                        JsonItem jsonItem = (JsonItem) o;
                        values.put("itemtype", Integer.valueOf(1));
                        values.put("id", jsonItem.getString("id"));
                        values.put("album", jsonItem.getString("album"));
                        values.put("artist", jsonItem.getString("artist"));
                        values.put("artwork_track_id", jsonItem.getString("artwork_track_id"));
                        // Year and compilation are stored as integers; the other fields are stored
                        // as strings.
                        values.put("year", jsonItem.getInt("year"));
                        values.put("compilation", jsonItem.getInt("compilation"));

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
                // Reports the whole packet, for example 250 for start 150 with 100 items;
                // onProgress caps the total sent to the service at 200.
                cache.onProgress(start + items.size(), resultSize);
            } catch (Exception e) {
                // A failure here prints the error and rolls back the packet, without touching
                // helper.totals.
                e.printStackTrace();
            } finally {
                db.endTransaction();
            }
            // only the newest 200 albums are kept
            if (start + items.size() >= 200) {
                // cancel clears the loader so that a later load starts fresh; onComplete then
                // posts the completion to the listeners.
                cache.cancel(loader);
                cache.onComplete();
            }
        }
    }

    @Override
    public final void onPacket(int start, int resultSize, JsonItem item) {
    }

    @Override
    public final void onDisconnect() {
        // Also completes the cache when the stream ends before 200 rows arrive.
        cache.onComplete();
    }
}
