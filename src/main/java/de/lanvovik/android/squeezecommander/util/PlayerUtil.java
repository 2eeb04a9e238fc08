/*
 * A player counts as available only for a non-null server with isMySqueezeboxServer false and
 * whose server info reports isBeforeVersion74.
 */
package de.lanvovik.android.squeezecommander.util;

import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Simple class for player operations
 */
public final class PlayerUtil {

	public static boolean isPlayerAvailable(ServerModel server) {
		if (server != null && !server.isMySqueezeboxServer() && server.getServerInfo().isBeforeVersion74()) {
			return true;
		}
		return false;
	}
}
