package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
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

import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.settings.SqueezePreferences;
import stubserver.StandInServer;

/**
 * A server added by host and port in the settings connects with its own players, and a player moves to it;
 * a sign-in service's server added the same way offers its registration.
 */
@RunWith(RobolectricTestRunner.class)
public class MusicSourceTest {

    /** Adds a server by name, host and port in the settings' additional servers, as a user would. */
    static void addServer(AppHost host, String name, String address, int port) throws Exception {
            // Each call builds a fresh preferences screen and destroys it at the end.
            ActivityController<SqueezePreferences> prefs = Robolectric.buildActivity(SqueezePreferences.class).setup();
            android.preference.Preference servers0 = prefs.get().findPreference("additionalServers.");
            servers0.getOnPreferenceClickListener().onPreferenceClick(servers0);
            AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
            android.widget.ListView servers = (android.widget.ListView) list.findViewById(R.id.additional_server_listview);
            // The add button sits in the list's last row.
            servers.getAdapter().getView(servers.getAdapter().getCount() - 1, null, servers).findViewById(R.id.add_new).performClick();
            AlertDialog add = (AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) add.findViewById(R.id.server_name)).setText(name);
            ((TextView) add.findViewById(R.id.server_ip)).setText(address);
            ((TextView) add.findViewById(R.id.port)).setText("" + port);
            // The add dialog's positive button puts the server in the list, and the list's own
            // positive button then saves it; each run(200) lets the dialog's handler finish.
            add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            prefs.pause().stop().destroy();
    }

    /** The popup of a sign-in service's server (a *.mysqueezebox.com name, this machine by the tests' hosts file) opens its registration. */
    private static void signInServiceRegisters(AppHost host) throws Exception {
        // Port 9200 keeps this server apart from the host's server and the second one.
        StandInServer service = new StandInServer("stubs/server/library.txt", 9200, 0, 0, null, null);
        try {
            addServer(host, "Service", "www.mysqueezebox.com", 9200);
            // Polled for up to 20 seconds.
            assertTrue("connected", host.runUntil(() -> SqueezeCommander.getRegistry().findServer("www.mysqueezebox.com", 9200).isConnected(), 20000));
            android.widget.ListView players = host.playersPage();
            assertTrue("listed", host.runUntil(() -> StartTest.rows(players).contains("Service (connected)"), 5000));
            int row = players.getAdapter().getCount() - 1;
            while (row > 0 && !StartTest.texts(players.getAdapter().getView(row, null, players)).contains("Service")) row--;
            // Selecting scrolls the row into view, so getChildAt with the position minus the first
            // visible one returns its view.
            players.setSelection(row);
            host.run(200);
            players.getChildAt(row - players.getFirstVisiblePosition()).findViewById(R.id.more).performClick();
            AppHost.choose("Server options");
            // Built after the choice, since it takes the activity that the choice started.
            LibraryScreens register = new LibraryScreens(host);
            String[][] entries = {{"E-mail", "me@example.com"}, {"Password", "secret"}};
            for (String[] entry : entries) {
                assertTrue(entry[0] + " " + register.shown(), host.runUntil(() -> register.shows(entry[0]), 10000));
                android.view.View input = register.row(entry[0]);
                ((TextView) input.findViewById(R.id.textinput)).setText(entry[1]);
                // Each input is sent by its own go button, in the order of the entries.
                input.findViewById(R.id.go).performClick();
            }
            assertTrue("registered " + register.shown(), host.runUntil(() -> register.shows("Registered: me@example.com"), 10000));
            assertEquals("secret", service.library.registered.get("password"));
            assertTrue(service.library.registered.containsKey("sig"));
            register.close();
        } finally {
            service.stop();
        }
    }

    @Test
    public void additionalServerConnectsAndTakesAPlayer() throws Exception {
        AppHost host = AppHost.start(null, null);
        // the second server's own library: the same music, another player
        java.io.File library = java.io.File.createTempFile("library", ".txt");
        // Copies the shared library with every player line removed and one other player appended,
        // so the second server starts with a player of its own.
        java.nio.file.Files.write(library.toPath(), (new String(java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("stubs/server/library.txt")))
                .replaceAll("(?m)^player\\|.*$", "") + "player|00:04:20:12:34:09|Study|squeezebox3\n").getBytes());
        StandInServer second = new StandInServer(library.getPath(), 9100, 0, 0, null, null);
        try {
            addServer(host, "Second", "127.0.0.1", 9100);
            assertTrue("second server connected", host.runUntil(() -> {
                ServerModel s = SqueezeCommander.getRegistry().findServer("127.0.0.1", 9100);
                return s != null && s.isConnected() && s.findPlayer("00:04:20:12:34:09") != null;
            }, 10000));

            host.playersPage();
            host.main.get().findViewById(R.id.edit).performClick();
            host.main.get().findViewById(R.id.checkall).performClick();
            host.main.get().findViewById(R.id.musicsource).performClick();
            AlertDialog sources = (AlertDialog) ShadowDialog.getLatestDialog();
            // The dialog lists servers in the registry's order, so the registry index is the row
            // to click.
            int target = SqueezeCommander.getRegistry().getServers().indexOf(SqueezeCommander.getRegistry().findServer("127.0.0.1", 9100));
            sources.getListView().performItemClick(null, target, target);
            // The move counts as done only when the host's server reports no players and the
            // second server has the kitchen player.
            assertTrue("players moved", host.runUntil(() -> host.ask("", "serverstatus", "0", "10").getJSONArray("players_loop").length() == 0
                    && SqueezeCommander.getRegistry().findServer("127.0.0.1", 9100).findPlayer(AppHost.KITCHEN) != null, 5000));
            signInServiceRegisters(host);
        } finally {
            // The second server is stopped and its temporary library deleted even when a check
            // fails.
            second.stop();
            library.delete();
            host.stop();
        }
    }
}
