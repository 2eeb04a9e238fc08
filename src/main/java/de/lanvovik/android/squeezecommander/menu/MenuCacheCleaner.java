/*
 * Deletes one server's menu cache directory, whose location the settings give for that server. It
 * is a Runnable that ServerModel.onServerStatusUpdate starts on a separate thread after a library
 * resync.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.util.Helper;

import java.io.File;

final class MenuCacheCleaner implements Runnable {
	private ServerModel server;

	MenuCacheCleaner(ServerModel server) {
		this.server = server;
	}

	@Override
	public void run() {
		File d = SqueezeCommander.getSettings().getMenuCacheDir(server);
		Log.d(ServerModel.TAG, "Removing menu cache directory: "+d.getAbsolutePath());
		Helper.discardFile(d);
	}
}
