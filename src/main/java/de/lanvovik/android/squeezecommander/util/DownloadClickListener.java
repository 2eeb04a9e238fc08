/*
 * Download dialog handler that does not check which button was pressed. It must therefore be set
 * only on the button meant to start the download.
 */
package de.lanvovik.android.squeezecommander.util;

import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.loader.DownloadQueue;

/**
 * Overrides the onClick method
 */
final class DownloadClickListener implements DialogInterface.OnClickListener {

	private DownloadFetcher request;

	DownloadClickListener(DownloadFetcher request) {
		this.request = request;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Starts a load with the context, commander and params captured in the DownloadFetcher.
		DownloadQueue.getInstance(request.context, request.commander).startLoad(request.params);
	}
}
