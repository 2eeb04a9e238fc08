/*
 * Runs CometClient against a StandInServer on a local port, so handshake, subscriptions and
 * requests travel over real sockets. connect starts a server from the library file and waits until
 * the client reports connecting and then connected; disconnect stops the client, then the server.
 * Events and messages arrive on the client's own threads, so they go into blocking queues, and
 * each wait gives up after 10 seconds so a missing message fails the test instead of hanging it.
 */
package de.lanvovik.comet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.squeezer.Server;
import stubserver.StandInServer;

public class CometSessionTest {

    private StandInServer server;
    private CometClient client;
    /**
     * Written by the client's threads and read by the test thread, which is why a blocking queue
     * is used.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<String>();

    static class Messages implements ResponseListener {
        final BlockingQueue<JsonItem> queue = new LinkedBlockingQueue<JsonItem>();

        public void onMessage(JsonItem message) {
            queue.add(message);
        }

        public void onResponse(JsonItem message, boolean success) {
        }

        /**
         * Returns the next message, waiting at most 10 seconds; on timeout poll gives null and the
         * assertion fails with "no message".
         */
        JsonItem next() throws InterruptedException {
            JsonItem item = queue.poll(10, TimeUnit.SECONDS);
            assertTrue("no message", item != null);
            return item;
        }
    }

    private final CometEventListener listener = new CometEventListener() {
        public void onConnecting(Server s) { events.add("connecting"); }
        public void onDisconnected(Server s, String message) { events.add("disconnected"); }
        public void onConnected(Server s) { events.add("connected"); }
        public void onAuthRequired(Server s) { events.add("auth"); }
        public void onClosed(Server s) { events.add("closed"); }
    };

    @Before
    public void connect() throws Exception {
        server = new StandInServer("stubs/server/library.txt", 0, 0, 0, null, null);
        // The port is read from server.httpPort rather than fixed in the test.
        client = new CometClient(new Server("127.0.0.1", "stand-in", server.httpPort), "test/", "mac", "uuid", "1.0", listener);
        // reconnect must return true and the two events must come in this order, leaving state 5;
        // polling them here also empties the queue before each test starts.
        assertTrue(client.reconnect());
        assertEquals("connecting", events.poll(10, TimeUnit.SECONDS));
        assertEquals("connected", events.poll(10, TimeUnit.SECONDS));
        assertEquals(5, client.getState());
    }

    @After
    public void disconnect() {
        client.disconnect(true);
        server.stop();
    }

    @Test
    public void serverStatusIsPushedAgainWhenAPlayerChanges() throws Exception {
        Messages status = new Messages();
        client.subscribeServerStatus(status);
        // The first push answers the subscription itself: three players, Kitchen first, the second
        // one powered on.
        JsonArray players = status.next().getArray("players_loop");
        assertEquals(3, players.size());
        assertEquals("Kitchen", players.getItem(0).getString("name"));
        assertEquals(1, players.getItem(1).getInt("power"));

        // Switching the second player off must make the server push the status again with no new
        // subscribe, now with power 0 for that player.
        client.sendWith(new PlayerRequest("power", "0"), "00:04:20:12:34:02");
        assertEquals(0, status.next().getArray("players_loop").getItem(1).getInt("power"));
    }

    @Test
    public void aServerThatDoesNotAnswerIsTriedAgainOnlyAfterAPause() throws Exception {
        // Binding port 0 gets a free port from the system, and closing the socket leaves nothing
        // listening there, so every connection attempt fails.
        java.net.ServerSocket free = new java.net.ServerSocket(0);
        free.close();
        CometClient unreachable = new CometClient(new Server("127.0.0.1", "gone", free.getLocalPort()), "test/", "mac", "uuid", "1.0", listener);
        unreachable.reconnect();
        // After 2 seconds exactly one connecting event is expected, so the client must not have
        // tried again in that time; the list copy gives frequency a snapshot of the queue.
        Thread.sleep(2000);
        unreachable.disconnect(true);
        assertEquals(1, java.util.Collections.frequency(new java.util.ArrayList<String>(events), "connecting"));
    }

    @Test
    public void aRequestIsAnsweredById() throws Exception {
        Messages reply = new Messages();
        // The reply is matched to the request by its id and must carry the player's volume of 50;
        // the server also records each command as "<player id>: <words>".
        client.sendWith(new PlayerRequest(reply, "mixer", "volume", "?"), "00:04:20:12:34:01");
        assertEquals(50, reply.next().getInt("_volume"));
        assertTrue(server.commands.contains("00:04:20:12:34:01: mixer volume ?"));
    }
}
