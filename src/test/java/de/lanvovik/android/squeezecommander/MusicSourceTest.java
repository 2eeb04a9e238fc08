package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import de.lanvovik.android.commons.widgets.SpanningLayout;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.settings.SqueezePreferences;
import stubserver.StandInServer;

/** A server added by host and port in the settings connects, and a player moves to it. */
@RunWith(RobolectricTestRunner.class)
public class MusicSourceTest {

    @Test
    public void additionalServerConnectsAndTakesAPlayer() throws Exception {
        AppHost host = AppHost.start(null, null);
        StandInServer second = new StandInServer("stubs/server/library.txt", 9100, 0, 0, null, null);
        try {
            ActivityController<SqueezePreferences> prefs = Robolectric.buildActivity(SqueezePreferences.class).setup();
            android.preference.Preference servers0 = prefs.get().findPreference("additionalServers.");
            servers0.getOnPreferenceClickListener().onPreferenceClick(servers0);
            AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.ListView servers = (android.widget.ListView) list.findViewById(R.id.additional_server_listview);
            servers.getAdapter().getView(servers.getAdapter().getCount() - 1, null, servers).findViewById(R.id.add_new).performClick();
            AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) add.findViewById(R.id.server_name)).setText("Second");
            ((TextView) add.findViewById(R.id.server_ip)).setText("127.0.0.1");
            ((TextView) add.findViewById(R.id.port)).setText("9100");
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            prefs.pause().stop().destroy();
            assertTrue("second server connected", host.runUntil(() -> {
                ServerModel s = SqueezeCommander.getRegistry().findServer("127.0.0.1", 9100);
                return s != null && s.isConnected();
            }, 10000));

            ((SpanningLayout) host.main.get().findViewById(R.id.spanning)).scrollToScreen(0);
            host.run(200);
            host.main.get().findViewById(R.id.edit).performClick();
            host.main.get().findViewById(R.id.checkall).performClick();
            host.main.get().findViewById(R.id.musicsource).performClick();
            AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
            int target = SqueezeCommander.getRegistry().getServers().indexOf(SqueezeCommander.getRegistry().findServer("127.0.0.1", 9100));
            sources.getListView().performItemClick(null, target, target);
            assertTrue("players moved", host.runUntil(() -> host.ask("", "serverstatus", "0", "10").getJSONArray("players_loop").length() == 0, 5000));
        } finally {
            second.stop();
            host.stop();
        }
    }
}
