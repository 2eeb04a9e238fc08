/*
 * Background thread that sends a report as a form-encoded HTTP POST. It stores the sender text
 * from the form's status view in the settings. It then writes the package name and version, plus
 * one URL-encoded field holding reporter, version, beta details, revision and the form's report
 * text. Only on response 200 does it post CrashReportRunnable to the UI thread. Any failure is
 * only printed, and the writer and connection are closed in finally.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.common.Sha1Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

final class CrashReportThread extends Thread {
	private CrashReportClickListener form;

	CrashReportThread(final CrashReportClickListener crashReportClickListener, final String name) {
		super(name);
		this.form = crashReportClickListener;
	}

	@SuppressWarnings("deprecation")
	@Override
	public final void run() {
		HttpURLConnection con = null;
		OutputStreamWriter writer = null;
		try {
			final String senderName = (form.statusView.getText() != null ? form.statusView.getText()
					.toString() : null);

			// The sender text is saved before any network work, so it is kept even when the send
			// fails.
			MainActivity.settings.setCrashReportEmail(MainActivity.currentActivity, senderName);

			final URL url = new URL("http://crashreport.example/report.php");
			con = (HttpURLConnection) url.openConnection();
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			con.setDoOutput(true);

			writer = new OutputStreamWriter(con.getOutputStream());
			// Only the stacktrace field below is URL-encoded; package name and version are written
			// as they are.
			writer.write(
					"package_name=" + MainActivity.currentActivity.getPackageName()
							+ "&");
			writer.write(
					"package_version="
							+ Helper.getAppVersion(MainActivity.currentActivity, MainActivity.class)
							+ "&");

			StringBuilder detailedReport = new StringBuilder();
			detailedReport.append("Reporter: ").append(senderName).append("\n");
			detailedReport.append("SqCmdr Version: ")
					.append(Helper.getAppVersion(MainActivity.currentActivity, MainActivity.class))
					.append("\n");

			if (AppSettings.isBetaVersion()) {
				detailedReport.append("Beta Version: ")
						.append(Strings.getString(R.string.BETA_VERSION)).append("\n");

				// Beta builds add a SHA-1 hash of the device id rather than the raw id.
				TelephonyManager telephonyManager = (TelephonyManager) form.activity
						.getSystemService(Context.TELEPHONY_SERVICE);
				detailedReport
						.append("Betatester Hash: ")
						.append(Sha1Utils.sha1Hex(telephonyManager.getDeviceId()))
						.append("\n");
			}

			detailedReport.append("Git Revision: ").append(Strings.getString(R.string.GIT_REV))
					.append("\n");

			detailedReport.append("\n").append(form.report);
			writer.write("stacktrace="
					+ URLEncoder.encode(detailedReport.toString(), "UTF-8"));
			writer.flush();

			// Opening the input stream completes the request and waits for the reply; each reply
			// line is only logged.
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					con.getInputStream()));
			String line;
			while ((line = reader.readLine()) != null) {
				Log.d("MainActivity", "CrashServer reported: "
						+ line);
			}

			Log.d("MainActivity", "Crash send result=" + con.getResponseCode() + "/"
					+ con.getResponseMessage());

			// Success feedback runs only on HTTP 200 and goes through runOnUiThread, because this
			// is a background thread.
			if (con.getResponseCode() == 200) {
				form.activity.runOnUiThread(new CrashReportRunnable(this)
				);
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			// Close errors are swallowed so cleanup never throws out of run.
			if (writer != null)
				try {
					writer.close();
				} catch (Exception e) {
				}
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception e) {
				}
			}
		}
	}
}
