/*
 * Holds one image request for CachedImageLoader. It carries the source URL and the URL actually
 * fetched, the disk subdirectory, the auth token, the caching flags and a size bound. It also
 * carries the placeholder, the target view, the tag and the listener. The loader creates each
 * entry, fills in bitmap once a decode succeeds, and may rewrite fetchUrl before downloading.
 */
package de.lanvovik.android.squeezecommander.util;

import android.graphics.Bitmap;
import android.view.View;

import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;

final class CacheEntry {

	/**
	 * The cache file name is derived from this value, so it stays fixed even when fetchUrl is
	 * rewritten.
	 */
	protected String url;
	/**
	 * Starts equal to url; download may replace it with a proxy address.
	 */
	protected String fetchUrl;
	protected String cacheSubdir;
	protected String authToken;
	protected boolean cacheInMemory;
	protected boolean cacheOnDisk;
	/**
	 * Always between 1 and 1024 after construction.
	 */
	protected int maxSize;
	protected Bitmap bitmap;
	protected Bitmap placeholder;
	protected int placeholderId;
	protected View view;
	protected Object callbackTag;
	protected ViewBitmapListener callback;

	private CachedImageLoader loader;

	/**
	 * Short form used for pre-caching: no view, placeholder, tag or listener, with disk caching on
	 * and memory caching off.
	 */
	public CacheEntry(CachedImageLoader loader, String url, String cacheSubdir,
			String authToken, int maxSize) {
		this(loader, null, url, null, 0, cacheSubdir, authToken, false, true, null,
				maxSize, null);
	}

	public CacheEntry(CachedImageLoader loader, View v, String url, Bitmap placeholder,
			int placeholderResource, String cacheSubdir, String authToken, boolean cacheInMemory,
			boolean cacheOnDisk, Object tag, int maxSize, ViewBitmapListener callback) {
		this.loader = loader;
		this.view = v;
		this.url = url;
		this.fetchUrl = url;
		this.placeholder = placeholder;
		this.placeholderId = placeholderResource;
		this.cacheSubdir = cacheSubdir;
		this.authToken = authToken;
		this.cacheInMemory = cacheInMemory;
		this.cacheOnDisk = cacheOnDisk;
		this.callbackTag = tag;
		// Zero, negative or oversized values fall back to 1024. For example, 300 stays 300, while
		// 2000 and 0 both become 1024.
		if (maxSize > 0 && maxSize <= 1024) {
			this.maxSize = maxSize;
		} else {
			this.maxSize = 1024;
		}
		this.callback = callback;
	}

	@Override
	public String toString() {
		// Prints fetchUrl rather than url, so after a proxy rewrite the logged address is not the
		// one the cache file is named after.
		return "Entry: url=" + fetchUrl + ", c=" + authToken + ", tC=" + cacheInMemory
				+ ", pC=" + cacheOnDisk + ", ms=" + maxSize + ", cb=" + callback + ", v=" + view
				+ ", t=" + callbackTag + ", b=" + bitmap;
	}
}
