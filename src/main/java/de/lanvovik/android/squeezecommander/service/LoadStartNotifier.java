/*
 * Runnable that calls onLoadStart on every entry of the service's connectionListeners while
 * holding that list's lock. Each entry is cast to LoadStateListener, so an entry of another type
 * throws.
 */
package de.lanvovik.android.squeezecommander.service;

import de.lanvovik.android.squeezecommander.callbacks.LoadStateListener;

import java.util.Iterator;

final class LoadStartNotifier implements Runnable {

	private SqueezeService service;

	LoadStartNotifier(SqueezeService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		synchronized (service.connectionListeners) {
			Iterator iter = service.connectionListeners.iterator();
		    while (iter.hasNext()) {
		    	LoadStateListener listener = (LoadStateListener)iter.next();
		        listener.onLoadStart();
		    }
		}
	}

}
