/*
 * Runnable that tells every auth listener registered on the service that a server needs
 * authentication, passing the ServerModel stored in the field named player. The loop runs inside
 * synchronized on the list itself, so each listener is called while that lock is held.
 */
package de.lanvovik.android.squeezecommander.service;

import de.lanvovik.android.squeezecommander.callbacks.AuthRequiredListener;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

import java.util.Iterator;

final class AuthRequiredNotifier implements Runnable {
	private ServerModel player;
	private SqueezeService service;

	AuthRequiredNotifier(SqueezeService service, ServerModel player) {
		this.service = service;
		this.player = player;
	}

	@Override
	public final void run() {
		synchronized (service.authListeners) {
			Iterator iter = service.authListeners.iterator();
			while (iter.hasNext()) {
				AuthRequiredListener listener = (AuthRequiredListener) iter.next();
				listener.onAuthRequired(player);
			}
		}
	}

}
