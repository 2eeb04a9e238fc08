package de.lanvovik.android.squeezecommander.service;

import de.lanvovik.android.squeezecommander.callbacks.PlayerListener;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

import java.util.Iterator;

final class SongChangedNotifier implements Runnable {
	private ServerModel player;
	private SqueezeService service;

	SongChangedNotifier(SqueezeService service, ServerModel player) {
		this.service = service;
		this.player = player;
	}

	@Override
	public final void run() {
		synchronized (service.songListeners) {
			Iterator iter = service.songListeners.iterator();
			while (iter.hasNext()) {
				PlayerListener listener = (PlayerListener) iter.next();
				listener.onPlayer(player);
			}
		}
	}

}
