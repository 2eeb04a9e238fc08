/*
 * Tests SqueezeConnector over HTTP against two StandInServers built from the same library file:
 * server answers anyone, while locked wants the user admin with the password secret. Both start
 * once for the whole class and stop after it, so the tests share their state; the volume set on
 * the living-room player stays for any later test. Each call returns a CommandResult whose code
 * and payload are checked.
 */
package de.lanvovik.squeezer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubserver.StandInServer;

public class SqueezeConnectorTest {

    /**
     * The ids of the first two players listed by the library file, in that order.
     */
    static final String KITCHEN = "00:04:20:12:34:01", LIVING_ROOM = "00:04:20:12:34:02";
    static StandInServer server, locked;

    @BeforeClass
    public static void start() throws Exception {
        server = new StandInServer("stubs/server/library.txt", 0, 0, 0, null, null);
        locked = new StandInServer("stubs/server/library.txt", 0, 0, 0, "admin", "secret");
    }

    @AfterClass
    public static void stop() {
        server.stop();
        locked.stop();
    }

    @Test
    public void serverStatusListsPlayersAndLibraryTotals() {
        Server s = new Server("127.0.0.1", "stand-in", server.httpPort);
        // initializePlayer is static and needs only the Server; code 0 is the value expected from
        // a call that works, here and below.
        CommandResult result = SqueezeConnector.initializePlayer(s);
        ServerStatus status = (ServerStatus) result.getPayload();
        assertEquals(0, result.getCode());
        // Three players with KITCHEN first; the totals of 12 songs and 4 albums come from the
        // library file.
        assertEquals(3, status.getPlayers().size());
        assertEquals(KITCHEN, ((Player) status.getPlayers().get(0)).getPlayerId());
        assertEquals(12, status.getTotalSongs());
        assertEquals(4, status.getTotalAlbums());
    }

    @Test
    public void playerModeAndVolumeComeFromThePlayer() throws Exception {
        SqueezeConnector connector = new SqueezeConnector("127.0.0.1", server.httpPort, null, null);
        assertEquals(0, ((Integer) connector.getPlayerMode(KITCHEN).getPayload()).intValue());
        assertEquals(2, ((Integer) connector.getPlayerMode(LIVING_ROOM).getPayload()).intValue());

        // The new volume may take effect after setVolume returns, so the loop reads it again every
        // 50 ms, up to 50 times or about 2.5 seconds; starting at -1 ensures at least one read.
        connector.setVolume(LIVING_ROOM, 30);
        int volume = -1;
        for (int i = 0; i < 50 && volume != 30; i++) {
            Thread.sleep(50);
            volume = ((Integer) connector.getVolume(LIVING_ROOM).getPayload()).intValue();
        }
        assertEquals(30, volume);
    }

    @Test
    public void songsOfAnAlbumAreListedInTrackOrder() {
        SqueezeConnector connector = new SqueezeConnector("127.0.0.1", server.httpPort, null, null);
        HashMap filter = new HashMap();
        filter.put("album_id", "2");
        // Start 0 and count 2 on album 2, which has 3 songs: getCount gives the full 3, getItems
        // only the page of 2, ordered by track number.
        ListResult songs = connector.getTitles(0, 2, filter, "al");
        assertEquals(3, songs.getCount());
        assertEquals(2, songs.getItems().size());
        assertEquals("Low Tide", ((Song) songs.getItems().get(0)).getTitle());
        assertEquals(2, ((Song) songs.getItems().get(1)).getTrackNum());
    }

    @Test
    public void aServerWithAPasswordWantsTheRightCredentials() {
        // A wrong password gives code 2; the right one gives code 0 and a volume above zero.
        assertEquals(2, new SqueezeConnector("127.0.0.1", locked.httpPort, "admin", "wrong").getVolume(KITCHEN).getCode());
        CommandResult volume = new SqueezeConnector("127.0.0.1", locked.httpPort, "admin", "secret").getVolume(KITCHEN);
        assertEquals(0, volume.getCode());
        assertTrue(((Integer) volume.getPayload()).intValue() > 0);
    }
}
