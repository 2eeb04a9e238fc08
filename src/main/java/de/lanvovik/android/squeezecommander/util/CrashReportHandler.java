/*
 * Builds a crash report from the platform and device fields, the exception with its frames, and
 * its direct cause with frames. It overwrites AppSettings.stackTraceFile with that text, then
 * hands the exception to the handler that was the default when this object was constructed.
 */
package de.lanvovik.android.squeezecommander.util;

import android.os.Build;
import android.os.Build.VERSION;

import de.lanvovik.android.squeezecommander.AppSettings;

import java.io.IOException;
import java.io.PrintWriter;
import java.lang.Thread.UncaughtExceptionHandler;

/**
 * Writes a report of uncaught exceptions to a file and then passes them on to the
 * previous handler.
 */
public final class CrashReportHandler implements UncaughtExceptionHandler {

	private UncaughtExceptionHandler previousHandler;

	public CrashReportHandler() {
		// Null when no default handler existed, in which case the final delegation throws
		// NullPointerException.
		this.previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	}

	@Override
	public final void uncaughtException(Thread thread, Throwable ex) {
		StackTraceElement arr[] = ex.getStackTrace();
		String report = "AndroidRelease: " + VERSION.RELEASE + "\n";
		report += "AndroidIncremental: " + VERSION.INCREMENTAL + "\n";
		report += "AndroidSDK: " + VERSION.SDK + "\n\n";
		report += "Display: " + Build.DISPLAY + "\n";
		report += "Fingerprint: " + Build.FINGERPRINT + "\n";
		report += "Model: " + Build.MODEL + "\n";

		report += "\n" + ex.toString() + "\n\n";
		report += "--------- Stack trace ---------\n\n";
		for (int i = 0; i < arr.length; i++) {
			report += "    " + arr[i].toString() + "\n";
		}
		report += "-------------------------------\n\n";
		report += "--------- Cause ---------\n\n";
		// Only the immediate cause is written; causes of the cause are left out.
		Throwable cause = ex.getCause();
		if (cause != null) {
			report += cause.toString() + "\n\n";
			arr = cause.getStackTrace();
			for (int i = 0; i < arr.length; i++) {
				report += "    " + arr[i].toString() + "\n";
			}
		}
		report += "-------------------------------\n\n";

		// Write failures are swallowed so that reporting cannot stop the crash from being passed
		// on.
		try {
			final PrintWriter pw = new PrintWriter(AppSettings.stackTraceFile);
			pw.print(report);
			pw.close();
		} catch (final IOException e) {
		} catch (final Exception ee) {
			// ignore any other exception here
		}
		// Runs after the write attempt whether or not it succeeded.
		this.previousHandler.uncaughtException(thread, ex);
	}
}
