package de.lanvovik.android.squeezecommander.util;

import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;

/**
 * Shows a toast while the cache is being cleared
 */
final class ClearCacheToast implements Runnable {

	private Helper.ClearCacheService service;

	ClearCacheToast(Helper.ClearCacheService service) {
		this.service = service;
	}

	@Override
	public final void run() {
		// The service serves as the Toast context; this runs on whichever thread it is posted to.
		Toast.makeText(service, R.string.CLEARING_CACHE, Toast.LENGTH_LONG).show();
	}
}
