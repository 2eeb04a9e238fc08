/*
 * Reacts to connectivity broadcasts, registered in SqueezeService.onCreate and unregistered in
 * onDestroy, by updating the stored on-WiFi flag and, when a single network is up, retrying all
 * connections and sending a discovery packet.
 */
package de.lanvovik.android.squeezecommander.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class NetworkChangeReceiver extends BroadcastReceiver {

	private SqueezeService service;

	NetworkChangeReceiver(SqueezeService service) {
		this.service = service;
	}

	@Override
	public final void onReceive(Context context, Intent intent) {
		Log.d("SqueezeService", "*************** broadcast received: " + intent.getAction());
		NetworkInfo currentNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
		NetworkInfo otherNetworkInfo = (NetworkInfo) intent.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);
		final boolean isConnected = !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);
		final boolean isWifiConnected = (currentNetworkInfo != null)
				&& (currentNetworkInfo.getType() == ConnectivityManager.TYPE_WIFI);

		Log.d("SqueezeService", "isConnected changed: connected=" + isConnected
				+ ", " + (currentNetworkInfo != null ? currentNetworkInfo.getTypeName() : "")
				+ ", " + (otherNetworkInfo != null ? otherNetworkInfo.getTypeName() : ""));

		// Losing all connectivity only clears the WiFi flag; nothing is reconnected.
		if (!isConnected) {
			SqueezeService.updateWifiState(false);
		} else {
			// Nothing happens while the broadcast also names another network.
			if (otherNetworkInfo == null) {
				// isWifiConnected is true only for a WiFi network, so a mobile connection clears
				// the flag and sendDiscoveryPacket then sends nothing unless the settings ignore
				// WiFi status.
				SqueezeService.updateWifiState(isWifiConnected);
				SqueezeCommander.getRegistry().tryConnectAll();
				service.sendDiscoveryPacket();
			}
		}
	}

}
