/*
 * Forwards each phone state broadcast to AutoMuteService by starting the service with the state
 * string attached.
 */
package de.lanvovik.android.squeezecommander.intentreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

/** Hands each phone state change (IDLE, RINGING, OFFHOOK) on to AutoMuteService. */
public class PhoneStateReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent service = new Intent(context, AutoMuteService.class);
		// The state is copied as it arrives, and is null if the broadcast lacks it.
		service.putExtra("de.lanvovik.android.squeezecommander.phonestate", intent.getStringExtra(TelephonyManager.EXTRA_STATE));
		context.startService(service);
	}
}
