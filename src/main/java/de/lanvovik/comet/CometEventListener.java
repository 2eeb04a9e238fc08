package de.lanvovik.comet;

import de.lanvovik.squeezer.Server;

/**
 * onAuthRequired is called from onData on the thread that delivers data. onClosed and
 * onDisconnected are called from disconnect.
 */
public interface CometEventListener {

	/**
	 * Called as soon as a connection attempt to the remote server starts
	 */
	public void onConnecting(Server server);

	/**
	 * Called after the connection was closed intentionally
	 */
	public void onDisconnected(Server server, String message);

	public void onConnected(Server server);

	/**
	 * Called when the server reported an HTTP 401 error
	 */
	public void onAuthRequired(Server server);

	/**
	 * Called when the connection has been closed
	 */
	public void onClosed(Server server);
}
