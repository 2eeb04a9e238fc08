/*
 * Exits the app from a dialog. It clears every notification of the app, closes the flat menu,
 * sends DownloadService a cancel-all request, stops SqueezeService and finishes the activity.
 * ExitTask then ends the process with System.exit 1.5 seconds later on a Timer thread.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;

import de.lanvovik.android.squeezecommander.downloads.DownloadService;
import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;
import de.lanvovik.android.squeezecommander.service.SqueezeService;

import java.util.Timer;

final class ExitNotificationClickListener implements DialogInterface.OnClickListener {

	private Activity activity;

	ExitNotificationClickListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		((NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
		FlatMenu.finishFlatMenu();
		// Checking first avoids starting the download service only to cancel it.
		if (DownloadService.isRunning()) {
			Intent intent = new Intent(activity, DownloadService.class);
			intent.putExtra("DownloadService_CancelAll", true);
			activity.startService(intent);
		}
		Intent stickyService = new Intent(activity, SqueezeService.class);
		activity.stopService(stickyService);
		activity.finish();
		Timer t = new Timer();
		t.schedule(new ExitTask(this), 1500);
	}
}
