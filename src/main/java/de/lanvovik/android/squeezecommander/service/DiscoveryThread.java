/*
 * Background loop that blocks on the service's discovery socket, turns each received datagram into
 * a Server stamped with the current time and hands it to SqueezeCommander.addServer. It reads the
 * socket field on every pass and ends when SqueezeService.stopDiscovery interrupts it and closes
 * the socket, which makes the blocked receive throw. Replies starting with 'E' are parsed as
 * tagged records; any other reply still yields a server at the sender's address with no name and
 * the default port.
 */
package de.lanvovik.android.squeezecommander.service;

import android.util.Log;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.common.ByteBuffer;
import de.lanvovik.squeezer.Server;

import java.net.DatagramPacket;
import java.net.SocketException;
import java.nio.channels.ClosedByInterruptException;

final class DiscoveryThread extends Thread {

	private SqueezeService service;
    
	public DiscoveryThread(SqueezeService service) {
		super("DiscoveryThread");
		this.service = service;
	}

	@Override
	public final void run() {
		while (!interrupted()) {
			DatagramPacket pack = new DatagramPacket(new byte[256], 256);
			
			String name = null;
			String ip = null;
			// Default port kept when the reply has no JSON record or is not tagged.
			int cliport = 9000;
			
			try {
				if (service.discoverySocket == null) {
					Log.d("SqueezeService", "Socket == null, aborting...");
					break;
				}
				service.discoverySocket.receive(pack);
				ByteBuffer bb = new ByteBuffer(4 * 50);
				bb.append(pack.getData(), pack.getOffset(), pack.getLength());
				// The sender's address is the fallback; an IPAD record overrides it.
				ip = pack.getAddress().getHostAddress();
				
				if (bb.get(0) == 'E') {
					int pos = 1;
					// Each record is a 4-byte tag, one length byte, then that many value bytes;
					// e.g. NAME, 5, Alpha sets name to Alpha and moves pos on by 10.
					while (bb.getSize() - pos > 0) {
						if (bb.getSize() - pos < 5) {
							break;
						}
	
						String attr = new String(bb.copyRange(pos, 4));
						pos += 4;
	
						// Masking gives a length of 0 to 255; a length past the end stops parsing.
						int bytelen = bb.get(pos++) & 0xFF;
						if (bytelen > bb.getSize() - pos) {
							break;
						}
						byte[] bytemsg = bb.copyRange(pos, bytelen);
	
						String value = new String(bytemsg);
						pos += bytelen;
	
						if ("NAME".equals(attr)) {
							name = value;
						} else if ("IPAD".equals(attr)) {
							ip = value;
						} else if ("JSON".equals(attr)) {
							cliport = Integer.parseInt(value);
						} else {
							Log.d("SqueezeService", "Unknown SDR: " + attr + " -> " + value);
						}
					}
				} else {
					name = null;
					cliport = 9000;
				}
				
			} catch (ClosedByInterruptException e) { 
				Log.w("SqueezeService", "ClosedByInterruptException");
				break;
			} catch (SocketException e) {
				Log.w("SqueezeService", "SocketException");
				break;
			} catch (Exception e) {
				// The loop still falls through to the check below, so values read before a
				// failure, such as a non-numeric JSON value, are still used.
				e.printStackTrace();
				Log.w("SqueezeService", "Invalid discovery response from " + ip);
				if (ip != null && name != null) {
					Log.w("SqueezeService", "Trying to fill invalid response with default values: ip=" + ip + ", name=" + name + ", port=9000");
					cliport = 9000;
				}
			}
			// Replies failing this check, such as a port of 0, are dropped.
			if (ip != null && ip.length() > 0 && cliport > 0 && cliport <= 65535) {
				Server server = new Server(ip, name, cliport, '\0');
				server.setTimestamp(System.currentTimeMillis());
				SqueezeCommander.addServer(server);
			}
		}
		Log.d("SqueezeService", "DiscoveryThread.run() finished");
	}
	
}
