/*
 * Stores album rows from a comet subscription in the album cache's table. Each onPacket call with
 * a JSON array writes that batch inside one transaction and then reports progress as pos plus
 * batch size out of total. A failure rolls the batch back and sets the totalAlbums total to "-1".
 * When the connection ends, onDisconnect finishes the cache and, for the "albums" table with
 * artwork prefetch enabled, starts prefetching.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.comet.CometCallback;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class AlbumsListener implements CometCallback
{
	private AlbumCache albums;
	
	AlbumsListener(AlbumCache albums) 
	{
		this.albums = albums;
	}
	
	@Override
	public final void onPacket(int pos, int total, JsonArray result)
	{
		if (result != null)
		{
			SQLiteDatabase db = albums.helper.getDatabase();
			
			db.beginTransaction();
			try
			{
				// One ContentValues is reused for every row; each item overwrites all eight keys,
				// so no value carries over from the previous row.
				ContentValues values = new ContentValues();
				
				for (int i = 0; i < result.size(); i++)
				{
					Object o = result.get(i);
		
					if (o instanceof JsonItem)
					{
						JsonItem item = (JsonItem) o;
						
						values.put("itemtype", Integer.valueOf(1));
						values.put("id", item.getString("id"));
						values.put("album", item.getString("album"));
						values.put("artist", item.getString("artist"));
						values.put("artwork_track_id", item.getString("artwork_track_id"));
						values.put("year", Integer.valueOf(item.getInt("year")));
						values.put("compilation", Integer.valueOf(item.getInt("compilation")));
					
						String key = item.getString("textkey");
						// A key is kept only if it is a substring of the uppercase alphabet, so
						// "M" stays, while "m", "7" or an empty key become "#".
						if (key == null || key.length() == 0 || !"ABCDEFGHIJKLMNOPQRSTUVWXYZ".contains(key))
						{
							key = "#";
						}
						values.put("textkey", key);
	
						db.replace(albums.getTable(), null, values);
					}
				}
				// Without this mark, endTransaction in finally rolls back every row of the batch.
				db.setTransactionSuccessful();
				// Example: pos 200 with 100 items and a total of 500 reports 300 of 500.
				albums.onProgress(result.size() + pos, total);
			}
			catch (Exception t)
			{
				t.printStackTrace();
				albums.helper.totals.put("totalAlbums", "-1");
			}
			finally
			{
				db.endTransaction();
			}
		}
	}

	@Override
	public final void onPacket(int pos, int total, JsonItem loop)
	{
	}

	@Override
	public final void onDisconnect()
	{
		albums.onComplete();
		if ("albums".equals(albums.table) && SqueezeCommander.getSettings().isAutoPrefetchArtwork())
		{
			albums.prefetch();
		}
	}
}
