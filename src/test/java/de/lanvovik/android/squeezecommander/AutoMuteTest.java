/*
 * Drives auto-mute end to end: a phone-state broadcast goes to every receiver the manifest
 * registers, the receiver queues a start of AutoMuteService, and the test then runs that service
 * on the queued intent. AppHost answers player commands, and expect() polls its status until the
 * player reaches the value the mode implies. Preferences are written and then reloaded into the
 * shared settings before each phone sequence so the new mode takes effect.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.lanvovik.android.squeezecommander.intentreceiver.AutoMuteService;

/** A call lowers the current player's volume by the percent set, or pauses it, and the end of it restores. */
@RunWith(RobolectricTestRunner.class)
public class AutoMuteTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** The phone rings, is picked up or hangs up; the receiver starts the service, which the host runs. */
    private void phone(String state) throws Exception {
        Intent call = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state);
        // the device hands the broadcast to the receivers the manifest declares for it
        for (ResolveInfo receiver : app.getPackageManager().queryBroadcastReceivers(call, 0)) {
            ((BroadcastReceiver) Class.forName(receiver.activityInfo.name).getDeclaredConstructor().newInstance()).onReceive(app, call);
        }
        Intent started;
        // Other services started along the way are skipped; the loop stops at the first start
        // aimed at AutoMuteService.
        do {
            started = Shadows.shadowOf(app).getNextStartedService();
        } while (!AutoMuteService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records started services, so the queued intent is handed to the service
        // here to run it.
        Robolectric.buildIntentService(AutoMuteService.class, started).create().handleIntent();
    }

    private JSONObject status(AppHost host) throws Exception {
        return host.ask(AppHost.KITCHEN, "status", "-", "1");
    }

    /** Commands go out on their own threads: waits until the player shows the value. */
    private void expect(AppHost host, String key, Object value) throws Exception {
        // Both sides are compared as strings so an int such as 30 matches whatever JSON type the
        // status holds; the assert repeats the read so a timeout fails with the actual value.
        host.runUntil(() -> status(host).get(key).toString().equals(value.toString()), 5000);
        assertEquals(value.toString(), status(host).get(key).toString());
    }

    @Test
    public void callsMuteOrPauseThePlayer() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("autoMuteMode", "MUTE").putString("autoMutePercent", "40").commit();
            SqueezeCommander.getSettings().loadPreferences(app);
            phone("RINGING");
            // With a starting volume of 50 and 40 percent set, the call lowers it by 20 to 30.
            expect(host, "mixer volume", 30);
            phone("OFFHOOK");
            // Picking up keeps the lowered volume rather than lowering it a second time.
            expect(host, "mixer volume", 30);
            phone("IDLE");
            // Hanging up restores the volume from before the call.
            expect(host, "mixer volume", 50);

            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("autoMuteMode", "PAUSE").commit();
            SqueezeCommander.getSettings().loadPreferences(app);
            phone("RINGING");
            // In PAUSE mode the volume is left alone and the player pauses instead, then plays
            // again at IDLE.
            expect(host, "mode", "pause");
            phone("IDLE");
            expect(host, "mode", "play");
        } finally {
            host.stop();
        }
    }
}
