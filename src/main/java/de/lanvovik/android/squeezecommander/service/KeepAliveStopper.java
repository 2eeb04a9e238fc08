/*
 * Runnable that, when run, logs that the keep-alive period expired and stops the given service
 * through stopSelf.
 */
package de.lanvovik.android.squeezecommander.service;

import android.util.Log;

final class KeepAliveStopper implements Runnable {
	private SqueezeService service;
    
    KeepAliveStopper (SqueezeService service) {
    	this.service = service;
    }
    
    @Override
    public final void run() {
        Log.d("SqueezeService", "KeepAlive expired, Service is now free to be killed!");
        service.stopSelf();
    }
}
