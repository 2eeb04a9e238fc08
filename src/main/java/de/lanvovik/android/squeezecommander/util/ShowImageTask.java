/*
 * Runnable that shows one loaded image by passing every field of its CacheEntry to the static
 * CachedImageLoader.showImage. Because view and callback are nulled afterwards, running the same
 * task again passes null for both.
 */
package de.lanvovik.android.squeezecommander.util;

final class ShowImageTask implements Runnable {

	private CacheEntry request;
	private CachedImageLoader cache;

	ShowImageTask(CachedImageLoader cache, CacheEntry request) {
		this.cache = cache;
		this.request = request;
	}

	@Override
	public final void run() {
		CachedImageLoader.showImage(request.view, request.bitmap, request.placeholder, request.placeholderId,
				request.callbackTag, request.callback);
		// Drops the view and callback so the entry no longer holds them once shown.
		request.view = null;
		request.callback = null;
	}

}
