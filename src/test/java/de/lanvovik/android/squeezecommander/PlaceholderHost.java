/*
 * Answers the app's outgoing HTTP posts on a local port, so tests can see what the app sent and
 * choose the reply. The constructor binds a loopback socket and points the JVM-wide HTTP proxy
 * properties at it. It then starts one background thread that takes one connection at a time,
 * stores the request line and body in posts, and answers with the current status. Tests read posts
 * and may change status while the thread runs. close must be called, because it resets the proxy
 * properties and stops the thread.
 */
package de.lanvovik.android.squeezecommander;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stands at this machine for the placeholder hosts the app posts to (update check, crash report):
 * the JVM's HTTP proxy setting points them here, and each post is kept and answered with the
 * status set.
 */
final class PlaceholderHost {
    /**
     * Written by the accept thread and read by the test thread, so it uses a list that is safe to
     * read while another thread adds to it.
     */
    final List<String> posts = new CopyOnWriteArrayList<String>();
    /**
     * Read again for each reply, so a change made by the test applies to the next post.
     */
    volatile int status = 200;
    private final ServerSocket socket;

    PlaceholderHost() throws Exception {
        // Port 0 lets the system choose a free port. Binding to loopback keeps the socket local to
        // this machine.
        socket = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + socket.getLocalPort());
        Thread accept = new Thread(() -> {
            while (!socket.isClosed()) {
                try (Socket client = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8));
                    StringBuilder post = new StringBuilder(in.readLine()).append('\n');
                    int length = 0;
                    // Headers end at the first empty line. Only Content-Length is kept;
                    // substring(15) skips the 15 characters of "content-length:".
                    for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                        if (line.toLowerCase().startsWith("content-length:")) {
                            length = Integer.parseInt(line.substring(15).trim());
                        }
                    }
                    char[] body = new char[length];
                    // read may return fewer characters than asked for, so the loop keeps going
                    // until the whole body is in.
                    for (int read = 0; read < length; ) {
                        read += in.read(body, read, length - read);
                    }
                    // Stored as the request line, a newline, then the body. Headers are not kept.
                    posts.add(post.append(body).toString());
                    OutputStream out = client.getOutputStream();
                    // The reply body "9.9\n" is exactly the 4 bytes that Content-Length gives.
                    out.write(("HTTP/1.0 " + status + " Answer\r\nContent-Length: 4\r\n\r\n9.9\n").getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception e) {
                    // closed
                }
            }
        }, "placeholder-host");
        // A daemon thread, so a test that never calls close does not keep the JVM running.
        accept.setDaemon(true);
        accept.start();
    }

    void close() throws Exception {
        // The properties are cleared before the socket closes, so later connections are not sent
        // to a closed port. The close makes accept throw, which ends the loop.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        socket.close();
    }
}
