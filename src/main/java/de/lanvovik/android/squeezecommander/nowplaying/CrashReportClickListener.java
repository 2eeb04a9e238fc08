/*
 * Dialog button handler that starts a thread named "crashReport" to send the crash report. The
 * activity, the status view and the report text stay in fields for that thread to read.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.DialogInterface;
import android.widget.TextView;

final class CrashReportClickListener implements DialogInterface.OnClickListener {
	final MainActivity activity;
	final TextView statusView;
	final String report;
	
	CrashReportClickListener(MainActivity activity, TextView status, String report) {
		this.activity = activity;
		this.statusView = status;
		this.report = report;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// The sending runs on its own thread, so the dialog callback returns at once.
		new CrashReportThread(this, "crashReport").start();
	}
}
