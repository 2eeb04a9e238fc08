/*
 * Returned by onBind so clients in the same process can reach the SqueezeService instance
 * directly.
 */
package de.lanvovik.android.squeezecommander.service;

import android.os.Binder;

public final class ServiceBinder extends Binder {
    
	private SqueezeService service;

	public ServiceBinder(SqueezeService service) {
		this.service = service;
	}

	public final SqueezeService getService() {
        return service;
    }
}
