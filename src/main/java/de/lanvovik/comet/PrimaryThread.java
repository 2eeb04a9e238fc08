/*
 * Runs one streaming session over a raw socket. It opens the connection to the client's server and
 * queues the handshake. Then it loops: it passes any available bytes to client.onData, or else
 * writes one entry from client.outbox, and sleeps 100 ms when both are idle. The loop ends on
 * cancellation, on client.stopped, on an exception, or when a watchdog finds 60 s with neither a
 * read nor a write. Streams are closed on exit. Unless the session was stopped, cancelled or is
 * still in state 2, the state is reset to 0 and reconnect is called. shutdown sets the cancel
 * flag, interrupts the thread and closes the shared socket.
 */
package de.lanvovik.comet;

import de.lanvovik.format.TextFormatter;
import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;

final class PrimaryThread extends Thread {

    /** If we have been cancelled. */
    private boolean cancelled = false;
    private CometClient client;
    private BufferedInputStream input;
    private PrintWriter writer;

    public PrimaryThread(CometClient client) {
        super("Pri_" + client.server.getHost());
        this.client = client;
    }

    /** Shutdown this thread, closing connection and interrupting. */
    public final void shutdown() {
        // Set flag to cancel operations
        cancelled = true;
        // Abort any current blocking actions
        interrupt();
        // Shutdown socket
        if (client.socket != null) {
            // Each close step has its own try, so a failure such as input already being shut does
            // not skip the later steps.
            try {
                client.socket.shutdownInput();
            } catch (Exception ex) {
            }
            try {
                client.socket.shutdownOutput();
            } catch (Exception ex) {
            }
            try {
                client.socket.close();
            } catch (Exception ex) {
            }
        }
    }

    @Override
    public final void run() {
        System.out.println(client.server.getHost() + ": PriThread started!");
        // The label lets the cancel check leave the whole try with break, which skips the watchdog
        // log but still runs finally.
        session:
        try
        {
        	final long MAX_INACTIVE_TIME_MS = 60 * 1000;
            client.socket = new Socket(client.server.getHost(),
            							client.server.getPort());
            // A 10 s read timeout for the start of the session; HandshakeListener raises it to 90
            // s after a successful handshake.
            client.socket.setSoTimeout(10000);
            client.socket.setKeepAlive(true);
            client.socket.setTcpNoDelay(true);
            client.socket.setSoLinger(false, 0);

            input = new BufferedInputStream(client.socket.getInputStream(), 16 * 1024);
            writer = new PrintWriter(client.socket.getOutputStream());
            
            // Registers the handshake handler before queuing the request it answers.
            client.sendMeta("/meta/handshake", client.handshakeHandler);
            client.outbox.add(client.buildHttpRequest(TextFormatter.format("[{\"supportedConnectionTypes\":[\"streaming\"],\"version\":\"1.0\",\"channel\":\"/meta/handshake\", \"ext\":{\"rev\":\"%s\",\"mac\":\"%s\",\"uuid\":\"%s\"}}]",
                client.agentSuffix, client.host, client.proxyHost)));

            final byte[] buffer = new byte[16 * 1024];
            long lastActivityTime = System.currentTimeMillis();
            
            // Watchdog example: with the last read or write at t = 1000 ms, looping goes on until
            // the clock passes 61000 ms.
            do {
                if (cancelled || client.stopped) { // Check if thread was killed
                    break session;
                }
                // Read any new data if available
                if (input.available() > 0) {
                    final int n = input.read(buffer, 0, buffer.length);
                    lastActivityTime = System.currentTimeMillis();
                    // Skips delivery when shutdown was called during the read.
                    if (!cancelled) {
                        client.onData(buffer, n);
                    }
                } else {
                    // Write any outgoing data
                    String send = client.outbox.poll();
                    if (send != null) {
                        writer.print(send);
                        writer.flush();
                        lastActivityTime = System.currentTimeMillis();
                    } else {
                        sleep(100);
                    }
                }
            } while (System.currentTimeMillis() <= (lastActivityTime + MAX_INACTIVE_TIME_MS)); // Watchdog
            
            System.out.println(client.server.getHost() + ": Watchdog alert! No activity for " + MAX_INACTIVE_TIME_MS +"ms");
            System.out.println(client.socket.toString() + ", " +
            		client.socket.isBound() + ", " +
            		client.socket.isConnected() + ", " +
            		client.socket.isClosed() + ", " +
            		client.socket.isInputShutdown() + ", " +
            		client.socket.isOutputShutdown());
        }
        catch (Exception e)
        {
            // Exceptions caused by shutdown are expected and kept quiet; any other one is printed
            // and its text stored in client.sessionId.
            if (!cancelled) {
                e.printStackTrace();
                client.sessionId = e.toString();
            }
        }
        finally {
            // Closing a socket stream also closes the socket itself.
            if (writer != null) {
                try {
                    writer.close();
                } catch (Exception ex) {
                    // Ignore
                }
            }
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ex) {
                    // Ignore
                }
            }
        }
    
        System.out.println(client.server.getHost() + ": PriThread finished!");

        // A session that never connected (still state 2) is left to the client's retry, with its backoff.
        if (!client.stopped && !cancelled && client.state != 2) {
            System.out.println(client.server.getHost() + " PriThread finished, but cancelMe=false -> trying to reconnect: " + System.currentTimeMillis());
            // Reached for example after a watchdog timeout in state 5; the state is cleared to 0
            // before reconnect is called.
            client.state = 0;
            client.reconnect();
        }
    
    }

}
