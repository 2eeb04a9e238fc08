/*
 * Shows a long toast saying a crash report was sent, on the activity held in the static
 * MainActivity.currentActivity.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.widget.Toast;

final class CrashReportRunnable implements Runnable {
	private CrashReportThread reporter;

	CrashReportRunnable(CrashReportThread reporter) {
		this.reporter = reporter;
	}

	@Override
	public final void run() {
		// The toast needs a context, so MainActivity.currentActivity must be set when run() is
		// called.
		Toast
				.makeText(
						MainActivity.currentActivity,
						"Crash Report sent to sampledev.\nThank you for your help!",
						Toast.LENGTH_LONG).show();
	}
}
