/*
 * Worker thread that serves the loader's image requests one at a time, taking user requests before
 * pre-cache requests and waiting on the loader's queue lock when both queues are empty. Each
 * request is decoded from its disk cache file when possible, otherwise downloaded to the cache or
 * a temp file; small results are copied into the memory cache, queued duplicates of the same url
 * and size share the bitmap, and each result is posted back through the loader.
 */
package de.lanvovik.android.squeezecommander.util;

import android.graphics.Bitmap;
import android.util.Log;

import de.lanvovik.android.squeezecommander.service.SqueezeService;

import java.io.File;
import java.util.Iterator;

final class ImageFetchThread extends Thread {

	private boolean finished = false;
	private boolean stopped = false;
	private CacheEntry currentRequest = null;
	private File tempFile;
	private boolean usingSecondary = false;
	
	private CachedImageLoader loader;
	
	public ImageFetchThread(CachedImageLoader loader, File tempFile) {
		super("CILFetchThread");
		this.loader = loader;
		this.tempFile = tempFile;
	}

	public final void stopThread() {
		stopped = true;
		// The interrupt wakes a thread blocked in queueLock.wait so the loop can see the stopped
		// flag.
		this.interrupt();
	}
	
	public final void run() {
		android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
		
		while (!stopped) {
			try {
				while (currentRequest == null && !stopped) {
					if (!loader.requestQueue.isEmpty()) {
						currentRequest = loader.requestQueue.poll();
						usingSecondary = false;
					} else if (!loader.preCacheQueue.isEmpty()) {
						currentRequest = loader.preCacheQueue.poll();
						usingSecondary = true;
						try {
							// Passes the remaining pre-cache count to the service; any exception
							// there is printed and the request still runs.
							SqueezeService.instance.keepAliveForArtworkSync(loader.preCacheQueue.size());
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						synchronized(loader.queueLock) {
							loader.queueLock.wait();
						}
					}
				}
			} catch (InterruptedException e) {
				// the stop flag is checked below
			}
			if (stopped) {
				break;
			}
			if (currentRequest != null) {
				File cacheFile = loader.getCacheFile(currentRequest);
				// Downloads when a request without callback has no cache file, or when decoding
				// the existing file fails; a request with a callback therefore always tries the
				// disk first.
				if ((currentRequest.callback == null && !cacheFile.exists())
						|| !CachedImageLoader.decodeFromDisk(loader, currentRequest, cacheFile)) {
					try {
						File file;
						if (loader.settings.isCachePersistent() && currentRequest.cacheOnDisk) {
							file = cacheFile;
						} else {
							file = tempFile;
						}
						boolean res = loader.download(currentRequest, file);
						if (res) {
							if (currentRequest.callback != null) {
								CachedImageLoader.decodeFromDisk(loader, currentRequest, file);
							}
						} else {
							Log.w("CachedImageLoader", "Unable to fetch " + currentRequest);
						}
					} catch (Exception e) {
					} finally {
						// The temp file is removed after every download attempt, whether or not it
						// succeeded.
						if (tempFile.exists()) {
							try {
								tempFile.delete();
							} catch (Exception e) {
								
							}
						}
					}
				}
				if (loader.settings.isCacheInRam() && currentRequest != null && currentRequest.cacheInMemory && currentRequest.bitmap != null) {
					// Only bitmaps up to 125 by 125 pixels enter the memory cache, as an immutable
					// ARGB_8888 copy keyed by url and maxSize.
					if (currentRequest.bitmap.getWidth() <= 125 && currentRequest.bitmap.getHeight() <= 125) {
						synchronized (loader.cacheLock) {
							loader.memoryCache.put(new UrlSizePair(loader, currentRequest.url, currentRequest.maxSize), currentRequest.bitmap.copy(Bitmap.Config.ARGB_8888, false));
						}
					}
				}
				String url = currentRequest.url;
				int maxSize = currentRequest.maxSize;
				Iterator<CacheEntry> iter = loader.requestQueue.iterator();
				CacheEntry r;
				while (iter.hasNext()) {
					r = iter.next();
					if (url.equals(r.url) && maxSize == r.maxSize) {
						// A duplicate for the same view is skipped because the postResult below
						// already covers it.
						if (currentRequest.view != r.view) {
							if (currentRequest.bitmap != null) {
								r.bitmap = currentRequest.bitmap.copy(Bitmap.Config.ARGB_8888, false);
							} else {
								r.bitmap = null;
							}
							CachedImageLoader.postResult(loader, r);
						}
						iter.remove();
					}
				}
				CachedImageLoader.postResult(loader, currentRequest);
				currentRequest = null;
			}
		}

		finished = true;
	}

}
