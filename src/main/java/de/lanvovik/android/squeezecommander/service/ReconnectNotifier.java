/*
 * Runnable that first connects the current server and then ends the load state. The registry's
 * onLoadEnd runs before each connection listener gets onLoadEnd, and the listener list stays
 * locked during the loop.
 */
package de.lanvovik.android.squeezecommander.service;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.LoadStateListener;

import java.util.Iterator;

final class ReconnectNotifier implements Runnable {
	private SqueezeService service;
	
	ReconnectNotifier(SqueezeService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		SqueezeCommander.connectCurrentServer();
		SqueezeCommander.getRegistry().onLoadEnd();
		synchronized (service.connectionListeners) {
			Iterator iter = service.connectionListeners.iterator();
		    while (iter.hasNext()) {
		    	LoadStateListener listener = (LoadStateListener)iter.next();
		        listener.onLoadEnd();
		    }
		}
	}
}
