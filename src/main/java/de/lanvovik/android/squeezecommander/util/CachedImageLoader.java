/*
 * Loads cover images for views and hands each result to a ViewBitmapListener. A request is
 * answered first from an in-memory map keyed by URL and size, then from a per-URL file under the
 * persistent cache directory, and otherwise queued for a background ImageFetchThread that
 * downloads it. The single instance shares memoryCache (guarded by cacheLock) and two concurrent
 * queues with that thread, which is signalled through queueLock. The thread is started lazily by
 * the first load with a non-null URL. shutdown stops it and empties the queues and the memory
 * cache.
 */
package de.lanvovik.android.squeezecommander.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.util.Log;
import android.view.View;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.common.Sha1Utils;
import java.util.concurrent.ConcurrentLinkedQueue;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;

public final class CachedImageLoader {

	static final String LOG_TAG = "CachedImageLoader";

	/**
	 * Reused by decodeScaled for every resize draw; its flags are set again on each use.
	 */
	private Paint paint = new Paint();

	AppSettings settings;
	private File persistentCacheDir;
	private File tempCacheDir;

	private static CachedImageLoader instance = null;

	/**
	 * Notified after every enqueue in loadInternal and preCache, so a fetch thread waiting on it
	 * can continue.
	 */
	Object queueLock = new Object();
	/**
	 * Maps UrlSizePair keys to Bitmaps; every read or clear in this class holds cacheLock.
	 */
	LinkedHashMap memoryCache;
	/**
	 * Requests that have a view or listener attached; loadInternal drops the oldest entries when
	 * 100 are pending.
	 */
	ConcurrentLinkedQueue<CacheEntry> requestQueue;
	/**
	 * Filled by preCache only with URLs whose cache file does not exist yet.
	 */
	ConcurrentLinkedQueue<CacheEntry> preCacheQueue;
	Object cacheLock = new Object();

	private ImageFetchThread cacheWriter = null;

	private CachedImageLoader() {
		// The size argument evaluates to 68: ceil gives 67, plus one.
		memoryCache = new BitmapLruCache(this, (int) Math.ceil(66.66666412353516) + 1);
		requestQueue = new ConcurrentLinkedQueue<CacheEntry>();
		preCacheQueue = new ConcurrentLinkedQueue<CacheEntry>();

		settings = SqueezeCommander.getSettings();
	}

	// Posts a finished request for delivery
	static void postResult(CachedImageLoader loader, CacheEntry request) {
		// A null request is ignored; otherwise ShowImageTask is posted so delivery happens on the
		// main thread.
		if (request != null) {
			SqueezeCommander.postToMainThread(new ShowImageTask(loader, request));
		}
	}

	/**
	 * Lets other classes of this package reach the private decodeScaled.
	 */
	static boolean decodeFromDisk(CachedImageLoader loader, CacheEntry request, File cacheFile) {
		return loader.decodeScaled(request, cacheFile);
	}

	/**
	 * Synchronized so that two threads calling for the first time cannot create two loaders.
	 */
	public synchronized static CachedImageLoader getInstance() {
		if (instance == null) {
			instance = new CachedImageLoader();
		}
		return instance;
	}

	/**
	 * Shows the given bitmap while fetching and uses the placeholder resource if the result is
	 * null.
	 */
	public final void load(View v, String url, Bitmap loading, int placeholder, Object tag, int maxSize, ViewBitmapListener callback) {
		loadInternal(v, url, loading, 0, null, placeholder, true, tag, maxSize, callback);
	}

	/**
	 * Like the resource variant, but the fallback for a null result is a ready bitmap.
	 */
	public final void load(View v, String url, Bitmap loading, Bitmap placeholder, Object tag, int maxSize, ViewBitmapListener callback) {
		loadInternal(v, url, loading, 0, placeholder, 0, true, tag, maxSize, callback);
	}

	/**
	 * Uses the 125 default cover both while loading and as the fallback, with no tag.
	 */
	public final void load(View v, String url, int maxSize, ViewBitmapListener callback) {
		loadInternal(v, url, null, R.drawable.defaultcover125, null, R.drawable.defaultcover125, true, null, maxSize, callback);
	}

	/**
	 * Does nothing for a null URL. DEFAULT: URLs are answered at once from bundled covers. Other
	 * URLs are tried in memory, then on disk when the persistent cache is on. Only after both miss
	 * is the loading image shown and the request queued for download.
	 */
	private void loadInternal(View v, String url, Bitmap loading, int loadingResource, Bitmap placeholder, int placeholderResource,
			boolean cacheInMemory, Object tag, int maxSize, ViewBitmapListener callback) {
		if (url != null) {
			// Initialize Cache if necessary
			if (tempCacheDir == null) {
				tempCacheDir = settings.getInternalCacheDir();
			}
			tempCacheDir.canWrite();
			if (persistentCacheDir == null) {
				persistentCacheDir = settings.getCachedImagesDir();
			}
			// Disk caching follows the memory flag and is switched off only when the persistent
			// cache is enabled but its directory is not writable.
			boolean cacheOnDisk = cacheInMemory;
			if (settings.isCachePersistent()) {
				if (!persistentCacheDir.exists()) {
					persistentCacheDir.mkdirs();
				}
				if (!persistentCacheDir.canWrite()) {
					Log.w(LOG_TAG, "Disabled persistent cache (temporary)");
					cacheOnDisk = false;
				}
			}
			// The fetch thread is given a file named cil.tmp in the internal cache directory.
			if (cacheWriter == null) {
				File cacheQueueFile = new File(tempCacheDir, "cil.tmp");
				cacheWriter = new ImageFetchThread(this, cacheQueueFile);
				cacheWriter.start();
			}

			String cacheSubdir = null;
			String authToken = null;
			ServerModel currentServer = SqueezeCommander.getCurrentServer();

			// Mapping to default images
			if (url.startsWith("DEFAULT:")) {
				// The small size maps to settings.defaultCover and the large size to the 125
				// resource; any other suffix gets the 300 resource.
				if (url.equals("DEFAULT:" + AppSettings.smallCoverSize)) {
					deliver(v, settings.defaultCover, tag, callback);
				} else if (url.equals("DEFAULT:" + AppSettings.largeCoverSize)) {
					deliver(v, BitmapFactory.decodeResource(SqueezeCommander.getInstance()
							.getResources(), R.drawable.defaultcover125), tag, callback);
				} else {
					deliver(v, BitmapFactory.decodeResource(SqueezeCommander.getInstance()
							.getResources(), R.drawable.defaultcover300), tag, callback);
				}
			} else {
				boolean isServerUrl = false;
				if (currentServer != null) {
					isServerUrl = !currentServer.isMySqueezeboxServer() && url.startsWith("http://" + currentServer.getHost() + ":" + currentServer.getPort());
				}

				// Whether authentication is required depends on the server URL matching
				if (isServerUrl) {
					// cacheSubdir is only used for differentiation on disk
					cacheSubdir = currentServer.formatName(",");
					// authToken is null, if no authentication is required
					authToken = currentServer.getBasicAuth();
				} else {
					// default for images not served by the current server
					cacheSubdir = "default";
				}

				// Memory lookup key built from the URL and the requested maxSize.
				UrlSizePair urlSizePair = new UrlSizePair(this, url, maxSize);
				Bitmap memoryBitmap = null;
				// Load bitmap from memory cache
				synchronized (cacheLock) {
					memoryBitmap = (Bitmap) memoryCache.get(urlSizePair);
				}
				// A recycled bitmap can no longer be drawn, so it counts as a miss.
				if (memoryBitmap == null || memoryBitmap.isRecycled()) {
					// Passes true for memory caching regardless of the cacheInMemory argument.
					CacheEntry request = new CacheEntry(this, v, url, placeholder, placeholderResource, cacheSubdir,
							authToken, true, cacheOnDisk, tag, maxSize, callback);
					if (settings.isCachePersistent()) {
						// Load bitmap from disk
						File cacheFile = getCacheFile(request);
						if (cacheFile != null && cacheFile.exists()) {
							// A disk hit is delivered synchronously and ends the call without
							// queuing; a failed decode falls through to a fresh download.
							if (decodeScaled(request, cacheFile)) {
								showImage(v, request.bitmap, placeholder, placeholderResource, tag, callback);
								return;
							}
						}
					}
					// Fetch image from network and display it later
					// (or show cd cover default image)
					if (loading != null) {
						// The loading bitmap goes straight to the callback. A loading resource
						// goes through showImage, which decodes it because the bitmap argument is
						// null.
						deliver(v, loading, tag, callback);
					} else if (loadingResource > 0) {
						showImage(v, null, null, loadingResource, tag, callback);
					}
					// Remove old entries from queue
					while (requestQueue.size() >= 100) {
						// Polls until 99 remain, so after the add the queue holds at most 100. For
						// example, with 100 pending, one old request is dropped and the new one
						// becomes the 100th.
						requestQueue.poll();
					}
					// Add new entry to queue
					requestQueue.add(request);
					// Notify fetch thread
					synchronized (queueLock) {
						queueLock.notify();
					}
				} else {
					// Show immediately
					deliver(v, memoryBitmap.copy(Bitmap.Config.ARGB_8888, false), tag, callback);
				}
			}
		}
	}

	/**
	 * Queues downloads for the given server without a view or listener. Each entry uses
	 * server.getKey() as the disk subdirectory and the small cover size as maxSize. Nothing
	 * happens if either argument is null. The unchecked cast means a non-String element throws
	 * ClassCastException during the loop.
	 */
	public void preCache(ArrayList urls, ServerModel server) {
		if (urls != null && server != null) {
			int count = 0;
			for (String url : (ArrayList<String>) urls) {
				CacheEntry entry = new CacheEntry(this, url, server.getKey(),
						server.getBasicAuth(), AppSettings.smallCoverSize);
				File cacheFile = getCacheFile(entry);
				// A null file, from a failed path build, also skips the URL.
				if (cacheFile != null && !cacheFile.exists()) {
					this.preCacheQueue.add(entry);
					count++;
				}
			}
			// Logs queued against total, e.g. 3/10 when seven covers were already on disk.
			Log.d(LOG_TAG, "Pre-Caching " + count + "/" + urls.size() + " items");
			synchronized (queueLock) {
				queueLock.notify();
			}
		}
	}

	public void clearMemoryCache() {
		synchronized (this.cacheLock) {
			this.memoryCache.clear();
		}
	}

	/**
	 * Without a listener the result is dropped; the view itself is never touched here.
	 */
	private static void deliver(View v, Bitmap b, Object tag, ViewBitmapListener callback) {
		if (callback != null) {
			callback.onViewBitmapLoaded(b, v, tag);
		}
	}

	/**
	 * A null bitmap is replaced by the placeholder bitmap, otherwise by the decoded placeholder
	 * resource. With neither available, null itself is delivered.
	 */
	static void showImage(View v, Bitmap b, Bitmap placeholder, int placeHolderResource, Object tag, ViewBitmapListener callback) {
		boolean used = false;
		if (b == null) {
			if (placeholder != null) {
				deliver(v, placeholder, tag, callback);
				used = true;
			} else if (placeHolderResource > 0) {
				deliver(v, BitmapFactory.decodeResource(SqueezeCommander.getInstance().getResources(),
						placeHolderResource), tag, callback);
				used = true;
			}
		}
		if (!used) {
			deliver(v, b, tag, callback);
		}
	}

	@Override
	public String toString() {
		// Sums width times height over the cached bitmaps, e.g. two 300x300 covers give 180000
		// pixels.
		synchronized (cacheLock) {
			int fullCoverCount = 0;
			for (Bitmap b : (Collection<Bitmap>) memoryCache.values()) {
				fullCoverCount += b.getWidth() * b.getHeight();
			}
			return "CachedImageLoader: " + memoryCache.size() + " items with " + fullCoverCount
					+ " pixels in cache, " + requestQueue.size() + " items in queue.";
		}
	}

	/**
	 * Decodes the file into request.bitmap and returns true only when a bitmap results; a missing
	 * or empty file, an undecodable image or any exception yields false. A bounds-only pass picks
	 * an integer sample size. The second pass decodes subsampled, and a canvas draw then resizes
	 * so the shorter side equals maxSize.
	 */
	private boolean decodeScaled(CacheEntry request, File cacheFile) {
		boolean success = false;

		if (request != null && cacheFile != null) {
			try {
				if (cacheFile.exists() && cacheFile.length() > 0) {
					int inScale = 1;
					FileInputStream in = new FileInputStream(cacheFile);
					Options o = new Options();
					if (request.maxSize > 0) {
						o.inJustDecodeBounds = true;
						BitmapFactory.decodeStream(in, null, o);
						// The factor is the shorter side divided by maxSize, rounded down. For
						// example, 1200x900 with maxSize 300 gives 900/300 = 3.
						if (o.outWidth > o.outHeight) {
							if (o.outHeight > request.maxSize) {
								inScale = o.outHeight / request.maxSize;
							}
						} else {
							if (o.outWidth > request.maxSize) {
								inScale = o.outWidth / request.maxSize;
							}
						}
						// The bounds pass consumed the stream, so it is reopened and fresh Options
						// are used for the real decode.
						in.close();
						in = new FileInputStream(cacheFile);
						o = new Options();
					}
					o.inSampleSize = inScale;
					request.bitmap = BitmapFactory.decodeStream(in, null, o);
					in.close();

					if (request.bitmap != null) {
						boolean scale = false;
						int finalW = 0, finalH = 0;
						if (request.maxSize > 0) {
							// o now holds the subsampled size. In the example, 400x300 has a width
							// above 300, so the target is height 300 and width 400/300*300 = 400.
							if (o.outWidth > o.outHeight) {
								if (o.outWidth > request.maxSize) {
									scale = true;
									finalH = request.maxSize;
									finalW = (int) (((float) o.outWidth / o.outHeight) * request.maxSize);
								}
							} else {
								if (o.outHeight > request.maxSize) {
									scale = true;
									finalW = request.maxSize;
									finalH = (int) (((float) o.outHeight / o.outWidth) *
											request.maxSize);
								}
							}
							if (scale) {
								// Keeps an alpha channel only if the source has one; opaque images
								// use the 16-bit RGB_565 format.
								Bitmap tmpBmp = Bitmap.createBitmap(finalW, finalH, request.bitmap.hasAlpha()
										? Bitmap.Config.ARGB_8888
										: Bitmap.Config.RGB_565);
								Canvas tmpC = new Canvas(tmpBmp);
								paint.setAntiAlias(true);
								paint.setFilterBitmap(true);
								tmpC.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG));
								tmpC.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
								tmpC.drawBitmap(request.bitmap, null, new Rect(0, 0, finalW, finalH), paint);
								// The subsampled source is recycled once drawn, leaving only the
								// resized bitmap in the request.
								request.bitmap.recycle();
								request.bitmap = tmpBmp;
							}
						}
						return true;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return success;
	}

	/**
	 * Streams the response for fetchUrl into destFile and returns true once the body is fully
	 * copied. On any exception it closes the streams and connection and deletes the partial file.
	 * The finally block closes them again; close errors are swallowed, so the double close is
	 * harmless.
	 */
	boolean download(CacheEntry request, File destFile) {

		if (request == null || destFile == null)
			return false;

		BufferedInputStream in = null;
		FileOutputStream out = null;
		HttpURLConnection conn = null;

		try {

			// Applies only to images outside the current server (subdir "default") whose host is
			// not private, and only when the resizer setting is on. The proxy is asked for maxSize
			// by maxSize, while request.url keeps the cache file name unchanged.
			if ("default".equals(request.cacheSubdir) &&
					settings.isUseMsbResizer() && request.maxSize > 0 && !NetworkUtils.isPrivateAddress(request.url.replace("http://", "").replace("https://", ""))) {
				request.fetchUrl = "http://www.mysqueezebox.com/public/imageproxy?w=" + request.maxSize + "&h="
						+ request.maxSize + "&m=F&u=" + URLEncoder.encode(request.url);
			}
			conn = (HttpURLConnection) new URL(request.fetchUrl).openConnection();
			conn.setDoInput(true);
			// The Basic header is sent only when a non-empty token was taken from the current
			// server.
			if (request.authToken != null && request.authToken.length() > 0) {
				conn.setRequestProperty("Authorization", "Basic " + request.authToken);
			}
			// 30-second limits apply to both connecting and reading.
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// connect
			conn.connect();
			out = new FileOutputStream(destFile);
			in = new BufferedInputStream(conn.getInputStream(), 8192);

			int n;
			byte[] buffer = new byte[8192];
			// Copies until read returns -1.
			while ((n = in.read(buffer)) >= 0) {
				out.write(buffer, 0, n);
			}

			return true;

		} catch (Exception e) {
			Log.w(LOG_TAG, "Exception caught while fetching image: " + request.fetchUrl);
			e.printStackTrace();
			try {
				if (in != null)
					in.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception ex) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception ex) {
			}
			try {
				// Remove cache file if incomplete
				if (destFile != null && destFile.exists())
					destFile.delete();
			} catch (Exception ex) {
			}
			return false;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception ex) {
			}
			try {
				if (conn != null)
					conn.disconnect();
			} catch (Exception ex) {
			}
			try {
				if (out != null)
					out.close();
			} catch (Exception ex) {
			}
		}
	}

	/**
	 * cacheWriter is reset to null, so a later load starts a new fetch thread.
	 */
	public void shutdown() {
		if (cacheWriter != null) {
			cacheWriter.stopThread();
			cacheWriter = null;
		}
		while (requestQueue.poll() != null)
			;
		while (preCacheQueue.poll() != null)
			;
		clearMemoryCache();
	}

	/**
	 * Builds persistentCacheDir/cacheSubdir/first hash character/sha1(url),maxSize, leaving out
	 * cacheSubdir when it is null. For example, a hash starting with a and maxSize 125 gives
	 * .../a/hash,125. The directories are created but the file is not. Any exception, including a
	 * null request, makes the result null.
	 */
	public final File getCacheFile(CacheEntry request) {
		File cacheFile = null;
		try {
			String dirName = Sha1Utils.sha1Hex(request.url);
			String subDirName = dirName.substring(0, 1);
			File dir;
			if (request.cacheSubdir != null) {
				File subDir = new File(persistentCacheDir, request.cacheSubdir);
				dir = new File(subDir, subDirName);
			} else {
				dir = new File(persistentCacheDir, subDirName);
			}
			if (!dir.exists()) {
				dir.mkdirs();
			}
			cacheFile = new File(dir, dirName + "," + request.maxSize);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return cacheFile;
	}
}
