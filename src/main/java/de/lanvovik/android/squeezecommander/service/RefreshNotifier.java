/*
 * Runnable that refreshes now-playing data through the service with false. It then calls refresh
 * on every player listener while holding that list's lock, so listeners run after the refresh call
 * has returned.
 */
package de.lanvovik.android.squeezecommander.service;

import java.util.Iterator;

import de.lanvovik.android.squeezecommander.callbacks.RefreshListener;

final class RefreshNotifier implements Runnable {
	private SqueezeService service;

	RefreshNotifier(SqueezeService service) {
		this.service = service;
	}
	
	@Override
	public final void run() {
		service.refreshNowPlaying(false);
		
		synchronized (service.playerListeners) {
			Iterator iter = service.playerListeners.iterator();
			while (iter.hasNext()) {
				RefreshListener listener = (RefreshListener) iter.next();
				listener.refresh();
			}
		}
	}

}
