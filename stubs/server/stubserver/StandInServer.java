/*
 * Stand-in music server (not the real one): a small Squeezebox-style server on 127.0.0.1 for the
 * tests and the start. It speaks JSON-RPC (POST /jsonrpc.js), Comet/Bayeux (/cometd, streaming),
 * plain HTTP (GET /, cover images, track downloads), answers UDP discovery and logs the wake-on-LAN
 * packets it receives. Every answer comes from the Library's state.
 *
 * Run alone: mvn -q test-compile exec:java -Dexec.mainClass=stubserver.StandInServer
 *            -Dexec.classpathScope=test -Dexec.args="HTTP_PORT [DISCOVERY_PORT WOL_PORT [USER PASSWORD]]"
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class StandInServer {

    /** One Comet subscription: its state is pushed again whenever it changes. */
    static class Subscription {
        String clientId, channel, playerId, last;
        List<String> words;
    }

    /** The stand-ins running in this JVM: a player told to connect to another server moves to one of them. */
    static final List<StandInServer> RUNNING = new CopyOnWriteArrayList<StandInServer>();
    public final Library library;
    public final int httpPort, discoveryPort, wolPort;
    public final List<String> wakeups = new CopyOnWriteArrayList<String>();
    /** Every command the server ran, as "playerid: words", for tests to read. */
    public final List<String> commands = new CopyOnWriteArrayList<String>();
    private final String user, password;
    private final InetAddress loopback = InetAddress.getLoopbackAddress();
    private final Map<String, OutputStream> streams = new HashMap<String, OutputStream>();
    private final List<Subscription> subscriptions = new CopyOnWriteArrayList<Subscription>();
    private final List<java.io.Closeable> open = new ArrayList<java.io.Closeable>();
    private int nextClient = 1;
    private volatile boolean stopped;

    public StandInServer(String libraryFile, int httpPort, int discoveryPort, int wolPort, String user, String password) throws IOException {
        this.library = new Library("Stand-in Server", libraryFile);
        this.user = user;
        this.password = password;
        ServerSocket http = new ServerSocket(httpPort, 50, loopback);
        this.httpPort = http.getLocalPort();
        open.add(http);
        library.uuid = "standin-" + this.httpPort;
        DatagramSocket discovery = new DatagramSocket(discoveryPort, loopback);
        this.discoveryPort = discovery.getLocalPort();
        open.add(discovery);
        DatagramSocket wol = new DatagramSocket(wolPort, loopback);
        this.wolPort = wol.getLocalPort();
        open.add(wol);
        daemon(() -> accept(http));
        daemon(() -> discovery(discovery));
        daemon(() -> wakeOnLan(wol));
        daemon(this::ticker);
        RUNNING.add(this);
    }

    public static void main(String[] args) throws Exception {
        int http = args.length > 0 ? Integer.parseInt(args[0]) : 9000;
        int discovery = args.length > 1 ? Integer.parseInt(args[1]) : 3483;
        int wol = args.length > 2 ? Integer.parseInt(args[2]) : 9009;
        StandInServer s = new StandInServer("stubs/server/library.txt", http, discovery, wol,
                args.length > 4 ? args[3] : null, args.length > 4 ? args[4] : null);
        System.out.println("Stand-in server on 127.0.0.1: http " + s.httpPort + ", discovery " + s.discoveryPort + ", wake-on-LAN " + s.wolPort);
        Thread.currentThread().join();
    }

    public void stop() {
        stopped = true;
        RUNNING.remove(this);
        for (java.io.Closeable c : open) {
            try {
                c.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "stand-in");
        t.setDaemon(true);
        t.start();
    }

    // ----- UDP -----

    private void discovery(DatagramSocket socket) {
        byte[] buffer = new byte[512];
        while (!stopped) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                // Every datagram that is not a magic packet gets a reply, whatever its first byte
                // and whatever tags it asks for; the real server answers only discovery requests
                // and returns just the tags the request names.
                if (magic(in)) {
                    continue;
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write('E');
                tlv(out, "NAME", library.name);
                tlv(out, "IPAD", "127.0.0.1");
                tlv(out, "JSON", "" + httpPort);
                byte[] reply = out.toByteArray();
                socket.send(new DatagramPacket(reply, reply.length, in.getSocketAddress()));
            } catch (IOException e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    private static void tlv(ByteArrayOutputStream out, String tag, String value) {
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        out.write(tag.getBytes(StandardCharsets.US_ASCII), 0, 4);
        out.write(bytes.length);
        out.write(bytes, 0, bytes.length);
    }

    private void wakeOnLan(DatagramSocket socket) {
        byte[] buffer = new byte[256];
        while (!stopped) {
            try {
                DatagramPacket in = new DatagramPacket(buffer, buffer.length);
                socket.receive(in);
                magic(in);
            } catch (IOException e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    /** Logs a wake-on-LAN magic packet (6 x FF, then the MAC 16 times); false for any other datagram. */
    private boolean magic(DatagramPacket in) {
        byte[] buffer = in.getData();
        boolean magic = in.getLength() == 102;
        for (int i = 0; i < 6 && magic; i++) magic = buffer[i] == (byte) 0xFF;
        if (magic) {
            StringBuilder mac = new StringBuilder();
            for (int i = 6; i < 12; i++) mac.append(i > 6 ? ":" : "").append(String.format("%02x", buffer[i] & 0xFF));
            System.out.println("Stand-in server: wake-on-LAN for " + mac);
            wakeups.add(mac.toString());
        }
        return magic;
    }

    private void ticker() {
        while (!stopped) {
            try {
                Thread.sleep(1000);
                boolean changed;
                synchronized (library) {
                    changed = library.tick();
                }
                if (changed) push();
            } catch (Exception e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    // ----- HTTP -----

    private void accept(ServerSocket server) {
        while (!stopped) {
            try {
                Socket socket = server.accept();
                daemon(() -> serve(socket));
            } catch (IOException e) {
                if (!stopped) e.printStackTrace();
            }
        }
    }

    static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0) return line.length() == 0 ? null : line.toString();
            if (c != '\r') line.append((char) c);
        }
        return line.toString();
    }

    private void serve(Socket socket) {
        try {
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            String requestLine;
            while ((requestLine = readLine(in)) != null) {
                if (requestLine.isEmpty()) continue;
                Map<String, String> headers = new HashMap<String, String>();
                for (String line; (line = readLine(in)) != null && !line.isEmpty(); ) {
                    int colon = line.indexOf(':');
                    if (colon > 0) headers.put(line.substring(0, colon).trim().toLowerCase(Locale.ROOT), line.substring(colon + 1).trim());
                }
                byte[] body = new byte[Integer.parseInt(headers.getOrDefault("content-length", "0"))];
                for (int n = 0; n < body.length; ) {
                    int r = in.read(body, n, body.length - n);
                    if (r < 0) return;
                    n += r;
                }
                String[] parts = requestLine.split(" ");
                if (!authorized(headers.get("authorization"))) {
                    respond(out, "401 Unauthorized", "text/plain", "WWW-Authenticate: Basic realm=\"Stand-in Server\"\r\n", new byte[0]);
                    continue;
                }
                if (!handle(parts[0], parts[1], new String(body, StandardCharsets.UTF_8), out)) break;
            }
        } catch (Exception e) {
            // the client went away
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                // closing anyway
            }
        }
    }

    private boolean authorized(String header) {
        if (user == null) return true;
        String expected = Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        return ("Basic " + expected).equals(header);
    }

    static byte[] head(String status, String type, String extra, int length) {
        return ("HTTP/1.1 " + status + "\r\nServer: stand-in\r\nContent-Type: " + type + "\r\n" + extra
                + "Content-Length: " + length + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII);
    }

    static void respond(OutputStream out, String status, String type, String extra, byte[] body) throws IOException {
        synchronized (out) {
            out.write(head(status, type, extra, body.length));
            out.write(body);
            out.flush();
        }
    }

    /** Sends a file the way a slow link would, 256 bytes every tenth of a second. */
    static void stream(OutputStream out, String type, byte[] body) throws IOException, InterruptedException {
        out.write(head("200 OK", type, "", body.length));
        for (int i = 0; i < body.length; i += 256) {
            out.write(body, i, Math.min(256, body.length - i));
            out.flush();
            Thread.sleep(100);
        }
    }

    private static final Pattern COVER = Pattern.compile("^/music/(\\d+)/cover_(\\d+)x(\\d+)_\\w+\\.(jpg|png)$");
    private static final Pattern SIZED = Pattern.compile("^(/.*)_(\\d+)x(\\d+)\\.(jpg|png|gif)$");
    private static final Pattern DOWNLOAD = Pattern.compile("^/music/(\\d+)/download.*$");

    /** Answers one request; false when the connection is to end. */
    private boolean handle(String method, String uri, String body, OutputStream out) throws Exception {
        String path = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
        Matcher m;
        if ("POST".equals(method) && "/jsonrpc.js".equals(path)) {
            JSONObject request = new JSONObject(body);
            JSONArray params = request.getJSONArray("params");
            Object result = run(params.getString(0), words(params.getJSONArray(1)));
            JSONObject reply = new JSONObject().put("id", request.opt("id")).put("method", request.opt("method"))
                    .put("params", params).put("result", result instanceof JSONObject ? result : new JSONObject());
            respond(out, "200 OK", "application/json", "", reply.toString().getBytes(StandardCharsets.UTF_8));
        } else if ("POST".equals(method) && "/cometd".equals(path)) {
            return comet(body, out);
        } else if ("GET".equals(method) && "/".equals(path)) {
            respond(out, "200 OK", "text/html", "", ("<html><body>" + library.name + "</body></html>").getBytes(StandardCharsets.UTF_8));
        } else if ((m = COVER.matcher(path)).matches()) {
            image(out, library.coverColour(Integer.parseInt(m.group(1))), Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
        } else if ((m = SIZED.matcher(path)).matches()) {
            image(out, m.group(1).hashCode() & 0xFFFFFF, Integer.parseInt(m.group(2)), Integer.parseInt(m.group(3)), m.group(4));
        } else if ((m = DOWNLOAD.matcher(path)).matches() && library.tracks.containsKey(Integer.parseInt(m.group(1)))) {
            stream(out, "audio/mpeg", library.download(Integer.parseInt(m.group(1))));
        } else {
            respond(out, "404 Not Found", "text/plain", "", "not found".getBytes(StandardCharsets.UTF_8));
        }
        return true;
    }

    private static void image(OutputStream out, int colour, int width, int height, String format) throws IOException {
        BufferedImage image = new BufferedImage(Math.min(width, 1000), Math.min(height, 1000), BufferedImage.TYPE_INT_RGB);
        Graphics g = image.getGraphics();
        g.setColor(new Color(colour));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg".equals(format) ? "jpeg" : format, bytes);
        respond(out, "200 OK", "image/" + ("jpg".equals(format) ? "jpeg" : format), "", bytes.toByteArray());
    }

    static List<String> words(JSONArray array) throws JSONException {
        List<String> words = new ArrayList<String>();
        for (int i = 0; i < array.length(); i++) words.add(array.get(i).toString());
        return words;
    }

    private Object run(String playerId, List<String> words) throws Exception {
        commands.add(playerId + ": " + String.join(" ", words));
        Object result;
        synchronized (library) {
            result = library.execute(playerId, words);
        }
        if (!Library.isQuery(words)) push();
        if (!words.isEmpty() && "menu".equals(words.get(0))) {
            // a server answers "menu" with the player's whole menustatus
            for (Subscription s : subscriptions) {
                if (s.playerId.equals(playerId) && "menustatus".equals(s.words.get(0))) s.last = null;
            }
            push();
        }
        if (!words.isEmpty() && "connect".equals(words.get(0))) handOver(playerId);
        return result;
    }

    /** A player told to connect elsewhere joins the last other stand-in started (all listen on this machine). */
    private void handOver(String playerId) {
        Library.Player player = library.player(playerId);
        for (int i = RUNNING.size() - 1; i >= 0 && player != null; i--) {
            StandInServer other = RUNNING.get(i);
            if (other == this) continue;
            synchronized (other.library) {
                other.library.arrive(player);
            }
            other.push();
            return;
        }
    }

    // ----- Comet -----

    private boolean comet(String body, OutputStream out) throws Exception {
        Object parsed = new JSONTokener(body).nextValue();
        JSONArray messages = parsed instanceof JSONArray ? (JSONArray) parsed : new JSONArray().put(parsed);
        JSONArray replies = new JSONArray();
        String streamClient = null;
        for (int i = 0; i < messages.length(); i++) {
            JSONObject msg = messages.getJSONObject(i);
            String channel = msg.optString("channel");
            if ("/meta/handshake".equals(channel)) {
                String clientId;
                synchronized (this) {
                    clientId = "c" + Integer.toHexString(nextClient++);
                }
                replies.put(new JSONObject().put("channel", channel).put("successful", true).put("clientId", clientId)
                        .put("version", "1.0").put("supportedConnectionTypes", new JSONArray().put("streaming"))
                        .put("advice", new JSONObject().put("reconnect", "retry").put("interval", 5000)));
            } else if ("/meta/connect".equals(channel)) {
                streamClient = msg.getString("clientId");
                replies.put(new JSONObject().put("channel", channel).put("successful", true).put("clientId", streamClient));
            } else if (channel.startsWith("/meta/")) {
                // Every other meta message, unsubscribe among them, is answered as successful but
                // changes nothing here, so a subscription stays in the list until a new
                // subscription on the same response channel replaces it or a failed push drops it.
                replies.put(new JSONObject().put("channel", channel).put("successful", true).put("clientId", msg.optString("clientId")));
            } else if ("/slim/request".equals(channel) || "/slim/subscribe".equals(channel)) {
                JSONObject data = msg.getJSONObject("data");
                String response = data.getString("response");
                JSONArray request = data.getJSONArray("request");
                List<String> words = words(request.getJSONArray(1));
                boolean subscribe = "/slim/subscribe".equals(channel);
                for (int w = words.size() - 1; w >= 0; w--) {
                    if (words.get(w).startsWith("subscribe:")) {
                        words.remove(w);
                        subscribe = true;
                    }
                }
                Object result = run(request.getString(0), words);
                replies.put(new JSONObject().put("channel", channel).put("successful", true).put("id", msg.opt("id")));
                replies.put(new JSONObject().put("channel", response).put("id", msg.opt("id")).put("data", result));
                if (subscribe) {
                    Subscription s = new Subscription();
                    s.clientId = response.split("/")[1];
                    s.channel = response;
                    s.playerId = request.getString(0);
                    s.words = words;
                    s.last = result.toString();
                    subscriptions.removeIf(old -> old.channel.equals(s.channel));
                    subscriptions.add(s);
                }
            }
        }
        if (streamClient == null) {
            respond(out, "200 OK", "application/json", "", replies.toString().getBytes(StandardCharsets.UTF_8));
            return true;
        }
        // the streaming channel: a chunked answer that stays open
        synchronized (out) {
            out.write("HTTP/1.1 200 OK\r\nServer: stand-in\r\nContent-Type: application/json\r\nTransfer-Encoding: chunked\r\n\r\n"
                    .getBytes(StandardCharsets.US_ASCII));
            chunk(out, replies.toString());
        }
        synchronized (streams) {
            streams.put(streamClient, out);
        }
        while (!stopped) {
            Thread.sleep(20000);
            chunk(out, "[]");
        }
        return false;
    }

    static void chunk(OutputStream out, String json) throws IOException {
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        synchronized (out) {
            out.write((Integer.toHexString(bytes.length) + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.write(bytes);
            out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
            out.flush();
        }
    }

    /** Sends each subscription whose answer has changed to its client's stream. */
    public void push() {
        for (Subscription s : subscriptions) {
            OutputStream out;
            synchronized (streams) {
                out = streams.get(s.clientId);
            }
            if (out == null) continue;
            try {
                Object result;
                synchronized (library) {
                    result = library.execute(s.playerId, s.words);
                }
                String text = result.toString();
                if (!text.equals(s.last)) {
                    s.last = text;
                    chunk(out, new JSONArray().put(new JSONObject().put("channel", s.channel).put("data", result)).toString());
                }
            } catch (Exception e) {
                subscriptions.remove(s);
            }
        }
    }
}
