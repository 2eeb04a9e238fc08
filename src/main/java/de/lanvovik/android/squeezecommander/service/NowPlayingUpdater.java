/*
 * Runnable posted to the service handler by refreshNowPlaying that decides whether the now-playing
 * cover must be loaded. It either reports an empty cover straight back through onViewBitmapLoaded
 * or asks CachedImageLoader for the master player's cover URL, passing the service as listener so
 * the loaded bitmap returns through that same callback.
 */
package de.lanvovik.android.squeezecommander.service;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.common.NetworkUtils;

final class NowPlayingUpdater implements Runnable {

	private SqueezeService service;
	private boolean force;

	NowPlayingUpdater(SqueezeService service, boolean force) {
		this.service = service;
		this.force = force;
	}

	@Override
	public final void run() {
		SyncGroup syncGroup = SqueezeCommander.getCurrentPlayerEntry();
		
		// with no current track there is no cover URL, and the default cover shows
		if (syncGroup == null || !SqueezeCommander.getSettings().isShowCoverArtNowPlaying() || syncGroup.getMaster().getCoverUrl() == null) {
			service.onViewBitmapLoaded(null, null, null);
		} else {
			String songUrl = syncGroup.getMaster().getCoverUrl();
			String oldUrl = SqueezeCommander.getSettings().getCoverUrl();
			
			// Loading is skipped when the URL equals the one stored in settings, unless force is
			// set.
			if (force || !NetworkUtils.equalsNullSafe(songUrl, oldUrl)) {
				CachedImageLoader.getInstance().load(null, songUrl, null, null, songUrl, AppSettings.screenSize, service);
			}
		}
	}

}
