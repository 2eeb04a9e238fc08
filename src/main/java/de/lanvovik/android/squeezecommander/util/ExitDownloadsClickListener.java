/*
 * The cancel-all request is a startService intent with the DownloadService_CancelAll extra. It is
 * sent even if the service is not running, so it may start the service only to cancel.
 * SqueezeService is stopped with a plain stopService call before the activity finishes.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import de.lanvovik.android.squeezecommander.downloads.DownloadService;
import de.lanvovik.android.squeezecommander.service.SqueezeService;

import java.util.Timer;

/**
 * Cancels all downloads, stops SqueezeService and finishes the activity, then runs ExitDownloadsTask.
 */
final class ExitDownloadsClickListener implements DialogInterface.OnClickListener {

	private Activity activity;

	ExitDownloadsClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		Intent intent = new Intent(activity, DownloadService.class);
		intent.putExtra("DownloadService_CancelAll", true);
		activity.startService(intent);
		Intent stickyService = new Intent(activity, SqueezeService.class);
		activity.stopService(stickyService);
		activity.finish();
		Timer t = new Timer();
		// Runs on a new Timer thread 1500 ms after the click, once the activity has been asked to
		// finish.
		t.schedule(new ExitDownloadsTask(this), 1500);
	}
}
