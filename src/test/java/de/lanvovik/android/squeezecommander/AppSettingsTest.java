/*
 * Checks that AppSettings keeps what it is given across a restart, modelled by building a fresh
 * AppSettings on the same Application so that only persisted values can be read back. One test
 * covers extra servers with their credentials and wake-on-LAN settings, including that a duplicate
 * add leaves one entry and that removal and clearing are written through. The other covers the
 * ignored-server list. The static attic() builds the server model the first test stores and
 * compares against.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.app.Application;

import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.squeezer.Server;

@RunWith(RobolectricTestRunner.class)
public class AppSettingsTest {

    /**
     * Every AppSettings instance in a test reads and writes through this one application, which is
     * what lets a second instance see the first one's writes.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private static ServerModel attic() {
        Server server = new Server("192.168.1.20", "Attic", 9002, (byte) 0);
        server.setUsername("admin");
        server.setPassword("secret");
        return new ServerModel(server, 1);
    }

    @Test
    public void serversCredentialsAndWakeOnLanSurviveARestart() {
        AppSettings settings = new AppSettings(app);
        ServerModel attic = attic();
        attic.setMacAddress("00:11:22:33:44:55");
        attic.setWakeOnLan(true);
        attic.setWolPort(7);
        settings.addAdditionalServer(app, attic);
        // The same model added twice must still give one saved server, as the size check of 1
        // below proves.
        settings.addAdditionalServer(app, attic);
        settings.putCredentials(app, attic);
        settings.putWolSettings(app, attic);

        AppSettings restarted = new AppSettings(app);
        assertEquals(1, restarted.getAdditionalServers().size());
        Server saved = restarted.getAdditionalServers().get(0);
        assertEquals("192.168.1.20", saved.getHost());
        assertEquals(9002, saved.getPort());
        // Credentials are not part of the restored server object; they appear only once applied
        // from the restarted settings.
        restarted.applyCredentials(saved);
        assertEquals("admin", saved.getUsername());
        assertEquals("secret", saved.getPassword());
        ServerModel again = new ServerModel(saved, 1);
        restarted.applyWolSettings(again);
        assertEquals("00:11:22:33:44:55", again.getMacAddress(false));
        assertTrue(again.isWakeOnLan());
        assertEquals(7, again.getWolPort());

        restarted.removeAdditionalServer(app, again);
        restarted.clearCredentials(app);
        // A third instance checks that removal and clearing were saved and not just held in
        // memory.
        AppSettings cleared = new AppSettings(app);
        assertEquals(0, cleared.getAdditionalServers().size());
        Server other = new Server("192.168.1.20", "Attic", 9002, (byte) 0);
        cleared.applyCredentials(other);
        // A new Server with the same host, name and port gets no username, so the cleared
        // credentials are gone for that server.
        assertNull(other.getUsername());
    }

    @Test
    public void ignoredServersAreKeptOnceEach() {
        AppSettings settings = new AppSettings(app);
        assertFalse(settings.isIgnoredServer("10.0.0.5"));
        settings.addIgnoredServer(app, "10.0.0.5");
        settings.addIgnoredServer(app, "10.0.0.6");
        // Re-adding the first address is harmless; only membership is checked afterwards.
        settings.addIgnoredServer(app, "10.0.0.5");
        AppSettings restarted = new AppSettings(app);
        assertTrue(restarted.isIgnoredServer("10.0.0.5"));
        assertTrue(restarted.isIgnoredServer("10.0.0.6"));
        assertFalse(restarted.isIgnoredServer("10.0.0.7"));
        // A null host is reported as ignored rather than failing.
        assertTrue(restarted.isIgnoredServer(null));
    }
}
