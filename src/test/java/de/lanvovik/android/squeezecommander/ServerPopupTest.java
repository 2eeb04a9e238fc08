/*
 * Drives the popup of the server row on the players page and checks each action's effect. The
 * actions are disconnecting and reconnecting, setting up wake-on-LAN, using the power button to
 * send a wake-up, and ignoring the server. Each popup action depends on the state the previous one
 * left.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import de.lanvovik.android.squeezecommander.menu.ServerModel;

/** The server popup: disconnect, connect, wake-on-LAN set up, kept and sent, and ignore. */
@RunWith(RobolectricTestRunner.class)
public class ServerPopupTest {

    private AppHost host;
    /**
     * Row 0 of this list is the server row, which serverRow and choose rely on.
     */
    private ListView players;

    /** Opens the popup of the server row and clicks the item with that title. */
    private void choose(String title) {
        // The more button of row 0 opens the popup, and AppHost.choose then clicks the item with
        // that title.
        players.getChildAt(0).findViewById(R.id.more).performClick();
        AppHost.choose(title);
    }

    private String serverRow() {
        return StartTest.texts(players.getChildAt(0));
    }

    @Test
    public void popupConnectsAndWakesTheServer() throws Exception {
        host = AppHost.start(null, null);
        try {
            players = (ListView) host.main.get().findViewById(R.id.screen_players).findViewById(android.R.id.list);
            // Kept before disconnecting, because its host, name and port are needed after the
            // server leaves the registry.
            ServerModel server = SqueezeCommander.getCurrentServer();

            choose("Disconnect");
            assertTrue(host.runUntil(() -> serverRow().contains("(disconnected)"), 5000));
            choose("Connect");
            // Reconnecting is given 10000, twice the time allowed for disconnecting.
            assertTrue(host.runUntil(() -> serverRow().contains("(connected)"), 10000));

            choose("Wake-on-LAN");
            AlertDialog wol = (AlertDialog) ShadowDialog.getLatestDialog();
            ((CheckBox) wol.findViewById(R.id.wol_enabled)).setChecked(true);
            ((CheckBox) wol.findViewById(R.id.wol_manual)).setChecked(true);
            ((EditText) wol.findViewById(R.id.server_mac)).setText("00:11:22:33:44:55");
            wol.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(300);

            // A fresh model that holds only host, name and port. Loading the settings into it
            // proves the MAC address was stored in the app's settings and not just kept on the
            // live model.
            ServerModel reloaded = new ServerModel(new de.lanvovik.squeezer.Server(server.getHost(), server.getDisplayName(), server.getPort(), (byte) 0), 0);
            new AppSettings(RuntimeEnvironment.getApplication()).applyWolSettings(reloaded);
            assertEquals("00:11:22:33:44:55", reloaded.getMacAddress(false));

            // Rebinds row 0 into its existing view, so the row reflects the wake-on-LAN setting it
            // was drawn without.
            players.getAdapter().getView(0, players.getChildAt(0), players);
            View power = players.getChildAt(0).findViewById(R.id.server_power);
            assertEquals(View.VISIBLE, power.getVisibility());
            power.performClick();
            // The server side records each MAC address that a wake-up is sent for.
            assertTrue(host.runUntil(() -> host.server.wakeups.contains("00:11:22:33:44:55"), 5000));

            choose("Ignore server");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // After the ignore is confirmed, the registry holds no server, and the server's host
            // is stored as ignored.
            assertTrue(host.runUntil(() -> SqueezeCommander.getRegistry().getServers().isEmpty(), 5000));
            assertTrue(SqueezeCommander.getSettings().isIgnoredServer(server.getHost()));
        } finally {
            host.stop();
        }
    }
}
