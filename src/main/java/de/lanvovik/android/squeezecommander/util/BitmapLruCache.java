/*
 * Bounded in-memory bitmap map that drops and recycles its earliest-inserted entry once it holds
 * more than 50, with reads and membership checks synchronized.
 */
package de.lanvovik.android.squeezecommander.util;

import android.graphics.Bitmap;

import java.util.LinkedHashMap;
import java.util.Map;

final class BitmapLruCache extends LinkedHashMap<Object, Bitmap> {

	private CachedImageLoader owner;

	BitmapLruCache(CachedImageLoader owner, int capacity) {
		// The false flag keeps insertion order, so the eldest entry is the first one put, not the
		// least recently read; capacity only sizes the table.
		super(capacity, 0.75f, false);
		this.owner = owner;
	}

	@Override
	public final Bitmap get(Object key) {
		return getBitmap(key);
	}
	
	@Override
	protected final synchronized boolean removeEldestEntry(Map.Entry<Object, Bitmap> eldest) {
		boolean result = size() > 50;

		if (result) {
			Bitmap bitmap = eldest.getValue();

			if (bitmap != null) {
				bitmap.recycle();
			}
		}

		return result;
	}

	private synchronized Bitmap getBitmap(Object key) {
		Bitmap result = null;

		if (key != null) {
			result = super.get(key);
		}

		return result;
	}

	@Override
	public final synchronized boolean containsKey(Object key) {
		return key == null ? false : getBitmap(key) != null;
	}

}
