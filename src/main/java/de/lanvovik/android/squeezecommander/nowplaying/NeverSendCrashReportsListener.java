/*
 * Dialog button handler that stores the never-send-crash-reports choice in the shared settings.
 * The dialog and the button index are ignored, so every button wired to it has the same effect.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;

final class NeverSendCrashReportsListener implements DialogInterface.OnClickListener {
	private MainActivity activity;
	
	NeverSendCrashReportsListener(MainActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Uses the static settings and current activity, not the stored activity.
		MainActivity.settings.setNeverSendCrashReports(MainActivity.currentActivity);
	}
}
