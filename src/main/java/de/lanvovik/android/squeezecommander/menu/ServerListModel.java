/*
 * Keeps the list of known servers, sorted by display name with mysqueezebox servers last, and
 * answers lookups across it. addServer skips ignored hosts and builds a new ServerModel with
 * credentials, detected MAC and wake-on-LAN settings. It inserts the model in order and then
 * connects it. The other methods search servers, players and sync groups, or fan a call out to
 * every server. Methods that walk the list hold its monitor, except disconnectAll and
 * tryConnectAll, which loop over a clone taken without it.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.android.commons.net.HostResolver;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.LoadStateListener;
import de.lanvovik.android.squeezecommander.cache.AlbumCache;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.squeezer.Server;

import java.util.ArrayList;

/***
 * A list of ServerModels
 *
 */
public final class ServerListModel implements LoadStateListener
{
	public String logTag = "ServerListModel";

	/**
	 * Raw list of ServerModel; it also serves as the lock object for every guarded method here.
	 */
	private final ArrayList servers = new ArrayList();

	/**
	 * Returns the live list itself, not a copy, so its monitor is the same one this class locks.
	 */
	public final ArrayList getServers() { return servers; }

	/** Returns the connected servers that have no local server */
	public final ArrayList getConnectedServers()
	{
		ArrayList connected = new ArrayList();

		synchronized (servers)
		{
			for (ServerModel server : (ArrayList<ServerModel>) servers)
			{
				if (server.isConnected() && !server.hasLocalServer())
				{
					connected.add(server);
				}
			}
		}
		return connected;
	}

	/***
	 * Adds a new server to the servers to search for players, if it does not
	 * exist, and connects it unless its comet state is 7.
	 */
	public final void addServer(Server server, int serverType)
	{
		if (server != null)
		{
			// An ignored host returns without adding or connecting anything.
			if (SqueezeCommander.getSettings().isIgnoredServer(server.getHost()))
			{
				Log.d(logTag, "Ignoring server as set in prefs: " + server.getHost());
			}
			else 
			{
				ServerModel existingServer = null;
				synchronized (servers) 
				{
					// Lookup and insertion happen under one lock, so two concurrent calls for the
					// same host and port cannot both add it.
					existingServer = findServer(server.getHost(), server.getPort());
					if (null == existingServer)
					{
						SqueezeCommander.getSettings().applyCredentials(server);
		
						existingServer = new ServerModel(server, serverType);
						String detectedMac = HostResolver.resolveMac(server.getHost());
						existingServer.setMacAutoDetect(detectedMac);
		
						SqueezeCommander.getSettings().applyWolSettings(existingServer);
		
						boolean serverAdded = false;
						// A new server without a display name skips the ordering loop and is
						// appended at the end.
						if (existingServer.getDisplayName() != null)
						{
							// Sorted by name, mysqueezebox servers last
							for (int i = 0; i < servers.size(); i++)
							{
								ServerModel current = (ServerModel) servers.get(i);
								// A listed server without a name sorts after every named one.
								int compare = current.getDisplayName() == null ? 1 : current.getDisplayName()
															.compareToIgnoreCase(existingServer.getDisplayName());
		
								// Example: with [Bravo, Delta, mysqueezebox], adding "Charlie"
								// stops at Delta (compare > 0) and goes to index 1, while adding
								// "Zulu" stops at the mysqueezebox entry and lands before it.
								if ((compare > 0) || current.isMySqueezeboxServer())
								{
									servers.add(i, existingServer);
									serverAdded = true;
									break;
								}
							}
						}
		
						if (!serverAdded)
						{
							servers.add(existingServer);
						}
						SqueezeCommander.notifyLoadEnd();
					}
					else
					{
						// A known server of type 0 becomes type 1 when it is reported again as
						// type 1; no other type change happens.
						switch (existingServer.getServerType()) {
						case 0:
							if (serverType == 1) {
								existingServer.setServerType(serverType);								
							}
							break;
						}
					}
				}
				// Runs outside the lock for both a new and an already known server, so re-adding a
				// server also retries its connection.
				if (existingServer.getCometState() != 7)
				{
					existingServer.connectNow();
				}
			}
		}
	}

	public final void removeServer(ServerModel srv)
	{
		synchronized (servers)
		{
			servers.remove(srv);
			srv.disconnect();
			SqueezeCommander.notifyLoadEnd();
		}
	}

	/***
	 * Finds a ServerModel from the server list which has the given host and
	 * port.
	 */
	public final ServerModel findServer(String ip, int port)
	{
		synchronized (servers)
		{
			for (ServerModel curServer : (ArrayList<ServerModel>) servers)
			{
				// The first server in list order that matches both host and port is returned.
				if (NetworkUtils.equalsNullSafe(curServer.getHost(), ip)
						&& curServer.getPort() == port)
				{
					return curServer;
				}
			}
		}
		return null;
	}

	/***
	 * Finds a player by player id on the connected servers that have no
	 * local server
	 */
	public final PlayerModel findPlayer(String playerId)
	{
		if (playerId != null)
		{
			synchronized (servers)
			{
				for (ServerModel server : (ArrayList<ServerModel>) servers)
				{
					// Only connected servers without a local server are searched; the first server
					// whose findPlayer returns non-null wins.
					if (server.isConnected() && !server.hasLocalServer())
					{
						PlayerModel player = server.findPlayer(playerId);
						if (player != null)
						{
							return player;
						}
					}
				}
			}
		}
		return null;
	}

	public final void disconnectAll()
	{
		Log.d(logTag, "disconnectAll(): " + this.servers.size() + " servers");
		// Looping over a clone lets the servers list change during the calls without disturbing
		// the iteration.
		for (ServerModel server : (ArrayList<ServerModel>) this.servers.clone())
		{
			server.disconnect();
		}
	}

	public final void tryConnectAll()
	{
		Log.d(logTag, "tryConnectAll(): " + this.servers.size() + " servers");
		for (ServerModel server : (ArrayList<ServerModel>) this.servers.clone())
		{
			server.connect(false);
		}
	}

	@Override
	public final String toString()
	{
		return describe();
	}

	private String describe()
	{
		StringBuilder sb = new StringBuilder();
		sb.append(NetworkUtils.spaces(0) + "ServerListModel:");
		synchronized (servers)
		{
			for (ServerModel sl : (ArrayList<ServerModel>) servers)
			{
				sb.append("\n" + sl.describe(2));
			}
		}
		return sb.toString();
	}

	@Override
	public final void onLoadStart()
	{
	}

	@Override
	public final void onLoadEnd()
	{
		synchronized (servers)
		{
			for (ServerModel server : (ArrayList<ServerModel>) servers)
			{
				// Every server's comet state is reset when a load ends; onLoadStart does nothing.
				server.resetComet();
			}
		}
	}
	
	/***
	 * Returns a ServerModel which has the given uuid.
	 * 
	 * @param uuid
	 * @return associated ServerModel (if disconnected, returns null)
	 */
	public final ServerModel findServerById(String uuid)
	{
		// A null or empty uuid returns null at once.
		if (uuid != null && uuid.length() != 0)
		{
			synchronized (servers)
			{
				for (ServerModel curServer : (ArrayList<ServerModel>) servers)
				{
					// Only type-0 servers and servers on the local network are compared, and a
					// match must also be connected.
					if (curServer.getServerType() == 0 || curServer.isLocalNetwork())
					{			
						if (uuid.equals(curServer.getUuid()) && curServer.isConnected())
						{
							return curServer;
						}
					}
				}
			}
		}
		return null;
	}

	public final SyncGroup findSyncGroup(PlayerModel player)
	{
		if (player != null)
		{
			synchronized (servers)
			{
				for (ServerModel server : (ArrayList<ServerModel>) servers)
				{
					// Each server's comet subscription list is scanned as SyncGroups under its own
					// lock, nested inside the servers lock; hasPlayer matches the same instance,
					// not an equal one.
					ArrayList groups = server.getCometSubscriptions();
					synchronized (groups)
					{
						for (SyncGroup group : (ArrayList<SyncGroup>) groups)
						{
							if (group.hasPlayer(player))
							{
								return group;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/** Refreshes the players of all servers */
	public final void refreshAll()
	{
		synchronized (servers)
		{
			for (ServerModel server : (ArrayList<ServerModel>) servers)
			{
				ArrayList players = server.getPlayers();
				synchronized (players)
				{
					for (PlayerModel player : (ArrayList<PlayerModel>) players)
					{
						player.resetMenu();
					}
				}
			}
		}
	}

	public final void fetchAllAlbumArt()
	{
		Log.i(logTag, "fetchAllAlbumArt()");

		synchronized (servers)
		{
			for (ServerModel server : (ArrayList<ServerModel>) servers)
			{
				// Disconnected servers and servers with no album library are skipped.
				if (server != null && server.isConnected())
				{
					AlbumCache library = server.getAlbumLibrary();
					if (library != null)
					{
						library.prefetch();
					}
				}
			}
		}
	}

	public final PlayerModel findCurrentPlayer()
	{
		synchronized (servers)
		{
			PlayerModel firstPlayer = null;

			for (ServerModel server : (ArrayList<ServerModel>) servers)
			{
				// Returns the first non-null player in server list order, or null when no server
				// has one.
				firstPlayer = server.findFirstPlayer();
				if (firstPlayer != null)
				{
					break;
				}
			}
			return firstPlayer;
		}
	}

	public final void updateServers()
	{
		synchronized (servers)
		{
			for (ServerModel server : (ArrayList<ServerModel>) servers)
			{
				if (server.isConnected()) 
				{
					server.sendVersionQuery();
				}
			}
		} 
	}


}
