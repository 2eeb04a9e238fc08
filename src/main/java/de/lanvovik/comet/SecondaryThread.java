/*
 * Sends queued commands over plain HTTP. It blocks on client.sendQueue, drains every further
 * waiting entry and joins them with commas into one JSON array. It then POSTs the array to /cometd
 * on the client's server, making up to three attempts. A 200 reply is read whole and passed to
 * client.dispatchJson, while other codes and exceptions are logged and lead to the next attempt.
 * Each attempt opens its own connection and closes writer, reader and connection in finally.
 * shutdown sets the cancel flag, closes whatever the current attempt holds and interrupts the
 * thread.
 */
package de.lanvovik.comet;

import de.lanvovik.format.TextFormatter;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * This thread sends the queued commands to the server over HTTP
 * and hands the responses to the client.
 */
final class SecondaryThread extends Thread {

    /** Set to true if we have been cancelled. */
    private boolean cancelled = false;
    private CometClient client;
    private HttpURLConnection connection;
    private BufferedReader reader;
    private PrintWriter writer;

    public SecondaryThread(CometClient client) {
        super("Sec_" + client.server.getHost());
        this.client = client;
    }

    /**
     * Stops this thread, closing any connection / etc.
     */
    public final void shutdown() {
        // The flag is set first so that run sees the cancellation when the closes below make the
        // current attempt fail.
        cancelled = true;
        try {
            if (connection != null) {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (writer != null) {
                writer.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            if (reader != null) {
                reader.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Interrupting last releases a thread blocked in take().
        interrupt();
    }


    @Override
    public final void run() {
        while (!cancelled && !client.stopped) {
            // Cleared at the start of each command so shutdown does not act on objects left from
            // the previous command.
            connection = null;
            writer = null;
            reader = null;
            try {
                // Blocks until a command is queued; an interrupt from shutdown makes it throw into
                // the outer catch, after which the loop sees cancelled.
                String send = client.sendQueue.take();
                if (send != null) {
                    // Access all further elements in the sendQueue
                    // and merge them into one command send.
                    String s;
                    // Example: with a, b and c queued, send becomes a,b,c and the body is [a,b,c].
                    while ((s = client.sendQueue.poll()) != null) {
                        send += "," + s;
                    }
                    String getData = "[" + send + "]";
                    // At most three attempts: a 200 breaks out, while any other code or an
                    // exception moves on, and after the third failure the batch is dropped.
                    for (int retryCount = 0; retryCount < 3; ++retryCount) {
                        try {
                            if (retryCount > 0)
                                System.out.println(client.server.getHost() + ": SecThread Retrying to send command (" + retryCount + ")!");
                            connection = (HttpURLConnection) new URL("http://" + client.server.getHost() + ":"
                                    + client.server.getPort() + "/cometd").openConnection();
                            connection.setConnectTimeout(10000);
                            connection.setReadTimeout(30000);
                            connection.setDoOutput(true);
                            // The length uses the platform default charset, the same one the
                            // PrintWriter uses to write the body.
                            connection.setRequestProperty("Content-Length", "" + getData.getBytes().length);

                            connection.setRequestProperty("Content-Type", "text/json");
                            connection.setRequestProperty("User-Agent", client.userAgent);
                            connection.setRequestProperty("Accept-Language", Locale.getDefault().getLanguage());

                            // Set credentials
                            String credentials = client.server.getAuthToken();
                            if (credentials != null) {
                                connection.setRequestProperty("Authorization", "Basic " + credentials);
                            }

                            // The body is fully written and flushed before the response code is
                            // requested.
                            writer = new PrintWriter(connection.getOutputStream());
                            writer.write(getData);
                            writer.flush();
                            if (connection.getResponseCode() == 200) {
                                reader = new BufferedReader(new InputStreamReader(connection.getInputStream()), 16 * 1024);
                                StringBuffer result = new StringBuffer();
                                String line;
                                // readLine strips line breaks, so a multi-line reply reaches
                                // dispatchJson joined into one line.
                                while ((line = reader.readLine()) != null) {
                                    result.append(line);
                                }
                                client.dispatchJson(result.toString());
                                break;
                            } else {
                                System.out.println(TextFormatter.format("%s: SecThread Error (%d) in HTTP Response for '%s'!", client.server.getHost(), connection.getResponseCode(), getData));
                            }
                        } catch (Exception e) {
                            // Failures caused by shutdown end the attempts without logging.
                            if (cancelled || client.stopped) {
                                break;
                            }
                            System.out.println("Exception caught in SecThread!");
                            e.printStackTrace();
                        } finally {
                            // This cleanup also runs after the successful attempt, before its
                            // break leaves the loop.
                            if (writer != null) {
                                writer.close();
                            }

                            if (reader != null) {
                                try {
                                    reader.close();
                                } catch (IOException e) {
                                    // Ignore
                                }
                            }
                            if (connection != null) {
                                connection.disconnect();
                            }
                        }
                    }
                } else {
                    break;
                }

            } catch (Exception e) {
                if (!cancelled)
                    e.printStackTrace();
            }
        }
    }


}
