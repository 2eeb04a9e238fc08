/*
 * Deletes one server's artwork cache directory, which is named host,port under the cached-images
 * directory. It is a Runnable so that ServerModel.onServerStatusUpdate can run it on its own
 * thread after a library resync.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Helper;

import java.io.File;

final class ArtworkCacheCleaner implements Runnable {
	private ServerModel server;

	ArtworkCacheCleaner(ServerModel server) {
		this.server = server;
	}

	@Override
	public void run() {
		File d = new File(SqueezeCommander.getSettings().getCachedImagesDir(),server.formatName(","));
		Log.d(ServerModel.TAG, "Removing artwork cache directory: "+d.getAbsolutePath());
		Helper.discardFile(d);
	}
}
