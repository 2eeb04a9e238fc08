/*
 * Background thread that posts device and app details to an update server and logs the first line
 * of the reply as the newest version. The last check time is stored in the settings only when the
 * whole exchange succeeds. Any failure is swallowed, and the writer and the connection are closed
 * in every case.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.common.Sha1Utils;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

final class UpdateCheckThread extends Thread {
	private MainActivity activity;
	
	UpdateCheckThread(MainActivity activity, String name) {
		super(name);
		this.activity = activity;
	}
	
	@Override
	public final void run() {
		// Check for updates
		OutputStreamWriter streamWriter = null;
		HttpURLConnection connection = null;
		try {
			// The device id from the telephony service is sent only as a SHA-1 hex hash.
			TelephonyManager tm = (TelephonyManager) 
				activity.getSystemService(Context.TELEPHONY_SERVICE);
			URL url = new URL("http://update.example/");
			String hash = Sha1Utils.sha1Hex(tm.getDeviceId());
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			connection.setDoOutput(true);
	
			// Writes the body as form-encoded fields joined with '&' and ending in a newline.
			// Flushing before the response is read makes sure the whole body has gone out.
			streamWriter = new OutputStreamWriter(connection.getOutputStream());
			streamWriter.write("hash="+hash+"&");
			streamWriter.write("version="+Helper.getAppVersion(
					MainActivity.currentActivity, MainActivity.class)+"&");
			streamWriter.write("beta="+Strings.getString(R.string.BETA_VERSION)+"&");
			streamWriter.write("sdk="+Build.VERSION.SDK+"&");
			streamWriter.write("model="+Build.MODEL+"\n");
			streamWriter.flush();
	
			// The whole reply is read, but only its first line is kept. If the reply is empty, the
			// logged value is null.
			BufferedReader in = new BufferedReader(
					new InputStreamReader(connection.getInputStream()), 512);
			String line = null;
			String newest = null;
			while((line=in.readLine())!=null) {
				if(newest==null) newest = line;
			}

			Log.d("MainActivity", "UpdateServer reported newest version as: "+newest);
			// An exception anywhere above skips this line, so the timestamp changes only after a
			// successful check.
			activity.settings.setLastUpdateCheck(activity,
					System.currentTimeMillis());
		} catch (Exception e) {
			// a failed check is ignored
		} finally {
			if(streamWriter!=null) try { streamWriter.close(); } catch(Exception e1) {}
			if(connection!=null) try { connection.disconnect(); } catch(Exception e1) {}
		}
	}
}
