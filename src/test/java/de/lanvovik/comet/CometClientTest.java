/*
 * Exercises CometClient's reading and dispatching without a live connection. setUp builds a client
 * whose listener records event names in order, then sets clientId and state directly so the client
 * acts as it would after a completed handshake. The tests push raw HTTP response text through
 * feed, which hands the bytes to onData as one socket read would, or pass JSON straight to
 * dispatchJson to skip the HTTP framing. A handler always subscribes or sends first and the reply
 * is fed afterwards, because a reply reaches a handler only by a request id or a channel the
 * client already holds.
 */
package de.lanvovik.comet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.squeezer.Server;

public class CometClientTest {

    /**
     * Names of the listener callbacks in the order they arrived; tests compare its toString, so
     * both order and count matter.
     */
    private final List<String> events = new ArrayList<String>();
    private CometClient client;

    /**
     * Collects every message passed to onMessage and ignores onResponse, so the tests count
     * onMessage deliveries only.
     */
    static class Recorder implements ResponseListener {
        final List<JsonItem> messages = new ArrayList<JsonItem>();

        @Override
        public void onMessage(JsonItem message) {
            messages.add(message);
        }

        @Override
        public void onResponse(JsonItem message, boolean success) {
        }
    }

    @Before
    public void setUp() {
        // Input in these tests comes only through feed and dispatchJson, not from this address.
        client = new CometClient(new Server("127.0.0.1", "test", 9000), "agent", "mac", "uuid", "1.0",
                new CometEventListener() {
                    public void onConnecting(Server server) { events.add("connecting"); }
                    public void onDisconnected(Server server, String message) { events.add("disconnected"); }
                    public void onConnected(Server server) { events.add("connected"); }
                    public void onAuthRequired(Server server) { events.add("auth"); }
                    public void onClosed(Server server) { events.add("closed"); }
                });
        // The fed replies use channels such as /cid/slim/request, so the client id must be "cid"
        // for them to match; 5 is the state CometSessionTest sees once a real connection is up.
        client.clientId = "cid";
        client.state = 5;
    }

    private void feed(String text) {
        // Passes the whole array with its full length, like a read that filled exactly that many
        // bytes.
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        client.onData(bytes, bytes.length);
    }

    /**
     * Frames one HTTP/1.1 chunk: the size in hex, CRLF, the data, CRLF, so a 26-character body
     * starts with "1a\r\n". The size counts characters, which matches the UTF-8 byte count only
     * because all test text is ASCII. No closing zero-size chunk is added.
     */
    private static String chunk(String json) {
        return Integer.toHexString(json.length()) + "\r\n" + json + "\r\n";
    }

    @Test
    public void replyInAChunkSplitOverReadsIsMatchedById() {
        Recorder handler = new Recorder();
        PlayerRequest request = new PlayerRequest(handler, "mode", "?");
        // The queued request text must carry the id that the reply will quote, or the reply could
        // not find this handler.
        client.send(request);
        assertTrue(client.sendQueue.peek().contains("\"id\":" + request.getId()));

        String reply = chunk("[{\"channel\":\"/cid/slim/request\",\"id\":" + request.getId() + ",\"data\":{\"_mode\":\"play\"}}]");
        // This read holds the headers but only the first 10 characters of the chunk, its hex size
        // line and a few body characters, so no message may be delivered yet.
        feed("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + reply.substring(0, 10));
        assertEquals(0, handler.messages.size());
        // The second read completes the chunk, and the reply reaches the handler of the request
        // whose id it carries.
        feed(reply.substring(10));
        assertEquals("play", handler.messages.get(0).getString("_mode"));

        // a one-shot request hears only its first reply
        feed(reply);
        assertEquals(1, handler.messages.size());
    }

    @Test
    public void pushIsMatchedByChannelAndArraysAreWrapped() {
        Recorder handler = new Recorder();
        client.subscribeMenuStatus("p1", handler);
        // Content-Length 62 is the exact character count of the body that follows; a wrong value
        // would cut the body short or leave the client waiting for more.
        feed("HTTP/1.1 200 OK\r\nContent-Length: 62\r\n\r\n"
                + "{\"channel\":\"/cid/slim/menustatus/p1\",\"data\":[\"menustatus\",[]]}");
        // A push whose data is an array arrives wrapped: the handler's item holds that array, here
        // ["menustatus",[]], under dataArray.
        assertEquals("menustatus", handler.messages.get(0).getArray("dataArray").getString(0));
    }

    @Test
    public void bodiesSplitOrSharingAReadAfterAChunkedReplyAreKept() {
        Recorder handler = new Recorder();
        client.subscribeMenuStatus("p1", handler);
        String push = "{\"channel\":\"/cid/slim/menustatus/p1\",\"data\":[\"menustatus\",[]]}";
        String header = "HTTP/1.1 200 OK\r\nContent-Length: " + push.length() + "\r\n\r\n";
        // A chunked response comes first, so the next steps check that a later header with
        // Content-Length switches the client back to reading a plain body.
        feed("HTTP/1.1 200 OK\r\nTransfer-Encoding: chunked\r\n\r\n" + chunk(push));
        assertEquals(1, handler.messages.size());

        // a body that arrives after its header is read whole, not as chunks
        feed(header + push.substring(0, 20));
        // Only with these last 42 characters is the 62-character body complete, which gives the
        // second delivery.
        feed(push.substring(20));
        assertEquals(2, handler.messages.size());

        // the start of the next response, read with the body before it, is kept
        feed(header + push + header.substring(0, 16));
        // header.substring(0, 16) is "HTTP/1.1 200 OK\r", so the cut falls between the CR and LF
        // of the status line, and the client must join it with this read; two more pushes make 2 +
        // 2 = 4.
        feed(header.substring(16) + push);
        assertEquals(4, handler.messages.size());
    }

    @Test
    public void requestArgumentsAreEscapedAndJoinedWithoutAStrayComma() throws Exception {
        // The %s in the last argument is filled with the argument given to toRequestWith; the
        // quotes in say "hi" must be escaped in the sent JSON, or the JsonItem parse on the next
        // line would fail or give other text.
        CometRequest search = new CometRequest("/slim/request", "/slim/request", null, -1, false, null, "search:%s");
        JsonItem sent = new JsonItem(search.toRequestWith("cid", "p1", "say \"hi\""));
        assertEquals("search:say \"hi\"", sent.getItem("data").getArray("request").nestedArray().getString(0));

        // Without a format the argument is sent as its own word, followed by subscribe:3 from the
        // 3 passed here; the sent text must still parse as JSON for these words to be read back.
        CometRequest bare = new CometRequest("/slim/request", "/slim/request", null, 3, false, null);
        JsonArray words = new JsonItem(bare.toRequestWith("cid", "p1", "x")).getItem("data").getArray("request").nestedArray();
        assertEquals("x", words.getString(0));
        assertEquals("subscribe:3", words.getString(1));
    }

    @Test
    public void pagedSubscriptionHandsOnTheLoopArray() throws Exception {
        final List<String> pages = new ArrayList<String>();
        // Each message carries count 2 and one albums_loop entry; the expected text shows the
        // callback getting ids 0 and 1 for the two pages, 2 in its type argument, and onDisconnect
        // once both pages are in.
        Subscription albums = new Subscription(new CometCallback() {
            public void onDisconnect() { pages.add("done"); }
            public void onPacket(int id, int type, JsonItem message) { pages.add("item"); }
            public void onPacket(int id, int type, de.lanvovik.format.json.model.JsonArray message) {
                pages.add(id + "/" + type + ":" + message.getItem(0).getString("album"));
            }
        }, new String[]{"albums"}, 1, "albums_loop");
        albums.onMessage(new JsonItem("{\"count\":2,\"albums_loop\":[{\"album\":\"A\"}]}"));
        albums.onMessage(new JsonItem("{\"count\":2,\"albums_loop\":[{\"album\":\"B\"}]}"));
        assertEquals("[0/2:A, 1/2:B, done]", pages.toString());
    }

    @Test
    public void errorWithoutAdviceReachesTheHandlerInItsData() {
        Recorder handler = new Recorder();
        client.subscribePlayerStatus("p1", handler);
        // An error without advice does not end the session: the handler on the player's channel
        // gets the message with its error field intact.
        client.dispatchJson("{\"channel\":\"/cid/slim/playerstatus/p1\",\"error\":\"busy\",\"data\":{}}");
        assertEquals("busy", handler.messages.get(0).getString("error"));
    }

    @Test
    public void errorWithAdviceNoneEndsTheSession() {
        // With reconnect none in the advice for /meta/connect, the client drops to state 1 and
        // reports closed before disconnected.
        client.dispatchJson("{\"channel\":\"/meta/connect\",\"error\":\"402::Unknown client\",\"advice\":{\"reconnect\":\"none\"}}");
        assertEquals(1, client.getState());
        assertEquals("[closed, disconnected]", events.toString());
    }

    @Test
    public void unauthorizedAnswerAsksForCredentials() {
        // A 401 with an empty body leads to state 7 and a single auth event, and no session id is
        // kept.
        feed("HTTP/1.1 401 Unauthorized\r\nContent-Length: 0\r\n\r\n");
        assertEquals(7, client.getState());
        assertEquals("[auth]", events.toString());
        assertNull(client.sessionId);
    }
}
