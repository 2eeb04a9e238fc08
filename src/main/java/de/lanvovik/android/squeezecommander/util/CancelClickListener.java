/*
 * Dialog button handler that cancels its dialog, so any cancel listener registered on that dialog
 * also runs.
 */
package de.lanvovik.android.squeezecommander.util;

import android.content.DialogInterface;

/**
 * Overrides the onClick method
 */
final class CancelClickListener implements DialogInterface.OnClickListener {

	private DownloadFetcher request;

	CancelClickListener(DownloadFetcher request) {
		this.request = request;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
