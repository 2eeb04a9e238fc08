/*
 * Models one music server connection: it owns a CometClient, reacts to that client's lifecycle
 * callbacks, and keeps a list of PlayerModel objects in step with each server status push.
 * connect() lets only one attempt run at a time through an atomic flag, which disconnect and the
 * onConnected, onDisconnected and onAuthRequired callbacks clear again. onConnected subscribes to
 * server status and sends capability and count queries whose answers arrive through separate
 * listener objects. Each accepted status update adds, updates and removes players and their
 * subscriptions. When the totals cached in the local library database stop matching the server's,
 * it rebuilds that database and clears the menu and artwork caches.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.os.SystemClock;
import android.util.Log;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.cache.AlbumCache;
import de.lanvovik.android.squeezecommander.cache.ArtflowCache;
import de.lanvovik.android.squeezecommander.cache.ArtistsTable;
import de.lanvovik.android.squeezecommander.cache.DatabaseManager;
import de.lanvovik.android.squeezecommander.cache.GenreCache;
import de.lanvovik.android.squeezecommander.cache.NewMusicCache;
import de.lanvovik.android.squeezecommander.cache.StatusCache;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.CometEventListener;
import de.lanvovik.comet.CometListener;
import de.lanvovik.comet.CometRequest;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.squeezer.Player;
import de.lanvovik.squeezer.Server;
import de.lanvovik.squeezer.ServerStatus;
import de.lanvovik.squeezer.SqueezeConnector;
import de.lanvovik.squeezer.Version;
import de.lanvovik.player.json.Base64Encoder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves as the CometClient's lifecycle listener, because this is passed to the client's
 * constructor, and also as the CometEventListener answering send, unsubscribe and getKey.
 */
public final class ServerModel implements CometListener, CometEventListener {
	
	static final String TAG = "ServerModel";

	/**
	 * Six colon-separated groups of one or two hex digits in either case, so 0:1b:AC:ff:2:3c
	 * matches.
	 */
	private static final Pattern macPattern =
			Pattern.compile("[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}:[0-9a-f]{1,2}",Pattern.CASE_INSENSITIVE);
	/**
	 * One Matcher is shared by every instance; isValidMac locks on it and resets it before each
	 * use, because a Matcher holds state between calls.
	 */
	private static final Matcher macMatcher = macPattern.matcher("");
	private final CometClient cometConnection;
	private String host;
	private String displayName;
	private int port;
	private String userName;
	private String password;
	private Version serverInfo;
	private String macAddress;
	private String macAutoDetect;
	private String uuid;
	private boolean wakeOnLan;
	private boolean wakeOnLanSent;
	private int wolPort = 3483;
	/**
	 * findLocalServer only looks for a duplicate when this is 1.
	 */
	private int serverType = 0;
	/**
	 * Raw list of PlayerModel; this class locks on the list itself for every access, and
	 * getPlayers returns this same object.
	 */
	private final ArrayList players = new ArrayList();
	DatabaseManager library;
	/**
	 * Receives this before the constructor has run; describe, resetComet and getCometSubscriptions
	 * delegate to it.
	 */
	private final SyncGroupListModel cometHelper = new SyncGroupListModel(this);
	private boolean autoReconnect = true;
	/**
	 * Mirrors the server's hasUnregisteredPlayer flag; while true, getStatusText reports state 5
	 * as needing auth.
	 */
	private boolean mustRegister = false;
	/**
	 * Maps a player id that has not yet appeared to the id of the player that will send it a sync;
	 * filled by putPendingPlayer, consumed when that id first shows up in a status update, and
	 * cleared in onClosed.
	 */
	private HashMap pendingPlayers = new HashMap();
	/**
	 * These four totals are overwritten from every status update accepted while connected.
	 */
	private int artistCount = 0;
	private int albumCount = 0;
	private int songCount = 0;
	private int genreCount = 0;
	boolean trackStatAvailable = false;
	private int volume;
	private int maxVolume = 100;
	/**
	 * Set at the end of each accepted status update, once players and the library check are done.
	 */
	private boolean statusReceived;
	
	private boolean noGenreFilter;
	private boolean connectEnabled=true;

	/**
	 * Copies host, name, port, credentials and state from server, then builds the CometClient with
	 * the app's identity and this object as its listener.
	 */
	public ServerModel(Server server, int serverType) {
		this.host = server.getHost();
		this.displayName = server.getName();
		this.port = server.getPort();
		this.userName = server.getUsername();
		this.password = server.getPassword();
		this.serverInfo = server.getState();
		this.serverType = serverType;

		cometConnection = new CometClient(
			server,
			SqueezeCommander.getUserAgent(),
			SqueezeCommander.getMacAddress(),
			SqueezeCommander.getUuid(),
			SqueezeCommander.getVersion(),
			this);
	}

	/**
	 * A non-manual attempt, so a failure message is not shown to the user.
	 */
	public void connectNow() {
		connect(false);
	}

	// true while a connection attempt is in progress
	private AtomicBoolean connecting = new AtomicBoolean(false);
	// set when the current attempt was started manually; errors are then shown to the user
	private boolean reconnectPending = false;
	/**
	 * Goes ahead on Wifi, when Wifi status is ignored, or for a public host, so a public server is
	 * also tried without Wifi. A duplicate local server forces a disconnect instead. Otherwise
	 * compareAndSet lets only one caller start an attempt.
	 */
	public void connect(boolean manual) {
		if (SqueezeCommander.getSettings().isOnWifi()||SqueezeCommander.getSettings().isIgnoreWifiStatus()||!NetworkUtils.isPrivateAddress(host)) {
			if (hasLocalServer()) {
				Log.d(TAG, host + ": We do NOT try to connect because there's already a local server");
				disconnect();
			} else if (!isConnected() && connectEnabled && connecting.compareAndSet(false, true)) {
			    // Only connect if enabled && we're not already trying to
			
				if (wakeOnLan&&!wakeOnLanSent) {
					// Sent before reconnecting so the server can wake during the attempt;
					// wakeOnLanSent is not set here, so the packet goes out on every attempt until
					// setWakeOnLanSent(true) is called.
					sendWakeOnLan();
				}
				
				long now = System.currentTimeMillis();
	
				// Stored before reconnect() so that onDisconnected knows whether to show the
				// error.
				reconnectPending = manual;
	            // A false return means no attempt started, so both flags are reset and a later
	            // connect can try again.
	            if (!cometConnection.reconnect()) {
	                connecting.set(false);
	                reconnectPending = false;
	            }
			}
		} else {
			Log.w(TAG, "Not connecting to "+formatName(",")+" because Wifi is not available!");
		}
	}

	public void disconnect() {
		// State 1 is the one getStatusText shows as disconnected; in any other state the client is
		// told to disconnect.
		boolean disconnected = cometConnection.getState() == 1;
		if (!disconnected) {
			long now = System.currentTimeMillis();
			cometConnection.disconnect(true);
		}
		// Cleared in every case so that a following connect is not blocked.
		connecting.set(false);
	}

	/**
	 * Ignored unless connected, and drops the connection if the service has stopped. Otherwise it
	 * copies server flags and totals, then reconciles players in two passes: it drops those whose
	 * names are missing from the new list, then adds or updates by player id.
	 */
	public void onServerStatusUpdate(final ServerStatus serverStatus) {
		if (serverStatus != null && isConnected()) {
			if (!SqueezeService.isRunning()) {
				Log.d(TAG, formatName(",") + ": onServerStatusUpdateAction, Service not running -> Disconnect!");
				disconnect();
			} else {
				maxVolume = serverStatus.getBrowseAgeLimit();
				noGenreFilter = serverStatus.isNoGenreFilter();
				boolean mustRegisterChanged = false;
				// Records the change so that notifyLoadStart fires once, at the end of the update,
				// and only when the flag flipped.
				if (mustRegister != serverStatus.hasUnregisteredPlayer()) {
					mustRegisterChanged = true; 
					mustRegister = serverStatus.hasUnregisteredPlayer();
				}
				
				serverInfo = serverStatus.getVersion();
				uuid = serverStatus.getUuid();
				albumCount = serverStatus.getTotalAlbums();
				artistCount = serverStatus.getTotalArtists();
				genreCount = serverStatus.getTotalGenres();
				songCount = serverStatus.getTotalSongs();
				final ArrayList pls = serverStatus.getPlayers();

				// Check for removed players
				final ArrayList removables = new ArrayList();
				synchronized (players) {
					final Iterator plIter = players.iterator();
					while (plIter.hasNext()) {
						final PlayerModel cp = (PlayerModel) plIter.next();
						if (Helper.findByName(pls, cp.getName()) == null) {
							removables.add(cp);
						}
					}
				}

				Iterator rmIter = removables.iterator();
				while (rmIter.hasNext()) {
					removePlayer((PlayerModel) rmIter.next());
				}

				// Check for new / changed players
				final Iterator plsIter = pls.iterator();
				while (plsIter.hasNext()) {
					final Player player = (Player) plsIter.next();
					PlayerModel cp = findPlayer(player.getPlayerId());
					if (cp == null) {
						// A new player is added only if the connection is still up at this point.
						cp = new PlayerModel(this, player);
						if (isConnected()) {
							String pid = cp.getPlayerId();
							synchronized (players) {
								players.add(cp);
							}
							registerPlayer(cp);
							// Another player asked to sync with this id before it appeared; that
							// requester now sends the sync. Example: putPendingPlayer("A","B")
							// stores B→A, and when B arrives, A.sendSyncTo("B") runs.
							if (pendingPlayers.containsKey(pid)) {
								cp = findPlayer((String)pendingPlayers.remove(pid));
								if (cp!=null) {
									cp.sendSyncTo(pid);
								}
							}
							SqueezeCommander.onServiceRefresh();
						}
					} else {
						// Known player: its settings are refreshed and its subscriptions are
						// requested again on every status update.
						cp.applySettings(player);
						registerPlayer(cp);
					}
				}
				// Compares the totals stored in the local database with the server's. If any of
				// the four differs while nothing is loading, it drops and reloads the tables and
				// clears both caches on background threads. Exceptions are only printed, so a
				// failed check does not stop the rest of the update.
				if (library!=null&&isConnected()) {
					try {
						StatusCache cache = null;
						if (library!=null) cache = library.totals;
						int albums = cache.getIntValue("totalAlbums");
						int artists = cache.getIntValue("totalArtists");
						int genres = cache.getIntValue("totalGenres");
						int songs = cache.getIntValue("totalSongs");
						if (!library.isLoading()) {
							if (albums!=serverStatus.getTotalAlbums()||artists!=serverStatus.getTotalArtists()
								||genres!=serverStatus.getTotalGenres()||songs!=serverStatus.getTotalSongs()) {
								Log.d(TAG, "*********************************** RESYNC DB "+formatName(":")+" ***********************************");
								Log.d(TAG, "*************************** DB SyncCheck for "+formatName(":")+", isFetching="+library.isLoading()+", rescan="+serverStatus.isRescan()+" *******************************");
								Log.d(TAG, "*************************** ALBUMS:  " + albums+"/"+serverStatus.getTotalAlbums()+"/"+getAlbumLibrary().getCount()+"/"+getAlbumLibrary().isLoaded()+" *******************************");
								Log.d(TAG, "*************************** ARTISTS: " + artists+"/"+serverStatus.getTotalArtists()+"/"+getArtistLibrary().getCount()+"/"+getArtistLibrary().isLoaded()+" *******************************");
								Log.d(TAG, "*************************** GENRES: " + genres+"/"+serverStatus.getTotalGenres()+"/"+getGenreLibrary().getCount()+"/"+getGenreLibrary().isLoaded()+" *******************************");
								Log.d(TAG, "*************************** SONGS: " + serverStatus.getTotalSongs()+"/"+songs+" *******************************");
								library.recreateTables();
								library.loadData();
								new Thread(new MenuCacheCleaner(this), "clearMenuCache_"+host).start();
								new Thread(new ArtworkCacheCleaner(this), "clearArtworkCache_"+host).start();
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				
				statusReceived = true;
				
				if (mustRegisterChanged) {
					SqueezeCommander.notifyLoadStart();
				}
				
			}
		} else {
			Log.d(TAG, formatName(",") + ": onServerStatusUpdateAction IGNORING!, sS="+serverStatus+", iCSS="+isConnected());
		}
	}

	/**
	 * Synced players get no subscriptions of their own. The external volume subscription is
	 * skipped when externalVolumeAvailable is false, which onConnected sets for mysqueezebox.com hosts.
	 */
	private void registerPlayer(PlayerModel cp) {
		if (null != cp) {
			String pid = cp.getPlayerId();
			if (cp.isSyncMaster()) {
				cometConnection.subscribePlayerStatus(pid, cp.playerStatusListener);
				cometConnection.subscribeMenuStatus(pid, cp.menuStatusListener);
				if (externalVolumeAvailable) cometConnection.subscribeExternalVolume(pid, cp.volumeListener);
			}
		}
	}
	
	/**
	 * Unsubscribes the player's listeners, removes it under the list lock, then tells the app
	 * through onServiceResume.
	 */
	private void removePlayer(PlayerModel p) {
		if (null != p) {
			p.unsubscribe();
			synchronized (players) {
				players.remove(p);
			}
			SqueezeCommander.onServiceResume();
		}
	}

	/**
	 * Linear search under the list lock; a null id or no match returns null.
	 */
	public PlayerModel findPlayer(final String playerId) {
		if (playerId != null) {
			synchronized (players) {
				final Iterator p = players.iterator();
				while (p.hasNext()) {
					final PlayerModel pi = (PlayerModel) p.next();
					if (playerId.equals(pi.getPlayerId())) {
						return pi;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Returns the live list, not a copy.
	 */
	public ArrayList getPlayers() {
		return players;
	}

	public CometClient getCometConnection() {
		return cometConnection;
	}

	public int getServerType() {
		return serverType;
	}
	
	public int getCometState() {
		// 0 when there is no client; getStatusText shows that as undefined.
		return cometConnection == null ? 0 : cometConnection.getState();
	}
	
	public String getStatusText() {
		// A duplicate local server takes priority over any connection state.
		if (hasLocalServer()) {
			return Strings.getString(R.string.COMET_DUPLICATE);
		}
		switch (getCometState()) {
		case 1: return Strings.getString(R.string.COMET_DISCONNECTED);
		case 2: return Strings.getString(R.string.COMET_CONNECTING);
		case 3: return Strings.getString(R.string.COMET_HANDSHAKE);
		case 4: return Strings.getString(R.string.COMET_SUBSCRIBING);
		case 5: return (mustRegister?Strings.getString(R.string.COMET_NEED_AUTH):Strings.getString(R.string.COMET_CONNECTED));
		case 6: return Strings.getString(R.string.COMET_DISCONNECTING);
		case 7: return Strings.getString(R.string.COMET_NEED_AUTH);
		}
		return Strings.getString(R.string.COMET_UNDEFINED);
	}
	
	public boolean hasLocalServer() {
		return null != findLocalServer();
	}
	
	/**
	 * Only a type-1 server on a public address can have a local duplicate. Any server the registry
	 * returns for this one's uuid counts, and hasLocalServer then makes connect disconnect
	 * instead.
	 */
	public ServerModel findLocalServer() {
		if (serverType != 1) {
			return null;
		}
		if (NetworkUtils.isPrivateAddress(host)) {
			return null;
		}

		ServerModel s = SqueezeCommander.getRegistry().findServerById(uuid);
		return s;
	}

	public String getHost() {
		return host;
	}

	public String getDisplayName() {
		return displayName;
	}

	public int getPort() {
		return port;
	}

	public String getUserName() {
		return userName;
	}

	public String getPassword() {
		return password;
	}

	public Version getServerInfo() {
		return serverInfo;
	}

	@Override
	public void onConnecting(Server server) {
		Log.d(TAG, "onConnecting: " + server);
		if (SqueezeCommander.getCurrentServer() == this) Helper.showDialogOnUiThread(4); 
		SqueezeCommander.notifyLoadStart();
	}

	@Override
	public void onClosed(Server server) {
		Log.d(TAG, "onDisconnected: " + server);
		if (library!=null) {
			library.cancelLoading();
		}
		clearPlayers();
		SqueezeCommander.notifyLoadStart();
		pendingPlayers.clear();
	}

	@Override
	public void onDisconnected(Server server, String errorMsg) {
		Log.d(TAG, "onGivingUp: " + server);
		if (SqueezeCommander.getCurrentServer() == this) Helper.removeDialogOnUiThread(4); 
		if (library!=null) {
			library.closeDatabase();
			library = null;
		}
		connecting.set(false);
		SqueezeCommander.notifyLoadStart();
		if (reconnectPending&&errorMsg!=null&&errorMsg.length()>0) {
			SqueezeCommander.postToMainThread(new ToastTask(this, errorMsg));
		}
	}

	@Override
	public void onAuthRequired(Server server) {
		Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		Log.d(TAG, "onNeedAuth: " + server);
		Log.d(TAG, "XXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXXX");
		if (SqueezeCommander.getCurrentServer() == this) Helper.removeDialogOnUiThread(4); 
		SqueezeCommander.notifyLoadStart();
		connecting.set(false);
		
		try {
			if (SqueezeService.instance!=null) {
				SqueezeService.instance.onAuthRequired(this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Updates both the fields that getBasicAuth reads and the client's own copy.
	 */
	public void setCredentials(String userName, String password) {
		this.userName = userName;
		this.password = password;
		cometConnection.setCredentials(userName, password);
	}
	
	@Override
	public void onConnected(Server server) {
		reconnectPending = false;
		Log.d(TAG, "onSubscribed: " + server);
		if (SqueezeCommander.getCurrentServer() == this) Helper.removeDialogOnUiThread(4);
		if (library==null&&!server.isMySqueezebox()) {
			library = new DatabaseManager(SqueezeCommander.getInstance(), this);
		}
		
		cometConnection.subscribeServerStatus(new ServerStatusListener(this));
		cometConnection.send(PlayerRequest.canRequest(new GlobalSearchCapabilityListener(this), new String[] {"globalsearch","items"}));
		if (isMySqueezeboxServer()) {
			externalVolumeAvailable = false;
		} else {
			cometConnection.send(PlayerRequest.canRequest(new ExternalVolumeCapabilityListener(this), new String[] {"getexternalvolumeinfo",}));
			cometConnection.send(PlayerRequest.canRequest(new TrackStatCapabilityListener(this), new String[] {"trackstat","getrating"}));
			cometConnection.send(new PlayerRequest(new AlbumCountListener(this),"albums","0","10", "tags:lyjwas"));
			cometConnection.send(new PlayerRequest(new ArtflowCountListener(this),"albums","0","10", "tags:lyjwas", "sort:artflow"));
			cometConnection.send(new PlayerRequest(new ArtistCountListener(this),"artists","0","10","tags:s"));
			cometConnection.send(new PlayerRequest(new GenreCountListener(this),"genres","0","10","tags:s"));
		}
		SqueezeCommander.notifyLoadStart();
		connecting.set(false);
	}

	@Override
	public String toString() {
		return describe(0);
	}

	/**
	 * Writes one summary line, then each player's toString separated by | with the current player
	 * prefixed by *, then the sync groups indented by two more spaces.
	 */
	public String describe(int indent) {
		StringBuilder sb = new StringBuilder();
		sb.append(NetworkUtils.spaces(indent));
		sb.append("ServerModel: " + host + ":" + port + ", uuid=" + uuid + ", v="
				+ serverInfo + ", type=" + serverType + ", conn="
				+ getCometState() + ", trying=" + connecting + ", players=" + players.size()
				+ ", mustReg=" + mustRegister + ", gS=" + globalSearchAvailable + ", mac="
				+ macAddress + ", macAuto=" + macAutoDetect + "\n");
		synchronized (players) {
			for (Iterator iterator = players.iterator(); iterator.hasNext();) {
				PlayerModel player = (PlayerModel) iterator.next();
				if (player==SqueezeCommander.getCurrentPlayer()) {
					sb.append("*");
				}
				sb.append(player.toString() + "|");
			}
		}
		sb.append("\n");
		sb.append(cometHelper.describe(indent+2));
		return sb.toString();
	}

	public boolean isTrackStatAvailable() {
		return trackStatAvailable;
	}

	public void resetComet() {
		cometHelper.rebuildGroups();
	}

	public ArrayList getCometSubscriptions() {
		return cometHelper.getGroups();
	}
	
	public boolean isMySqueezeboxServer() {
		// Case-insensitive suffix match, so any subdomain counts; a null host gives false.
		return host == null ? false : host.toLowerCase().endsWith("mysqueezebox.com");
	}

	public boolean isTestServer() {
		// Every host that passes this check also passes isMySqueezeboxServer.
		return host == null ? false : host.toLowerCase().endsWith("test.mysqueezebox.com");
	}

	public String getMacAddress(boolean auto) {
		// Prefers the configured MAC unless it is empty or all zeros. With auto set, the detected
		// MAC is the fallback. Otherwise it returns the all-zero form, which isValidMac rejects.
		if (macAddress != null && macAddress.length() != 0 && !("00:00:00:00:00:00".equals(macAddress))) {
			return macAddress;
		} else if (auto && macAutoDetect != null && macAutoDetect.length() > 0) {
			return macAutoDetect;
		} else {
			return "00:00:00:00:00:00";
		}
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public boolean hasValidMac() {
		return isValidMac(macAddress);
	}

	public static boolean isValidMac(String mac) {
		// Null, empty and the all-zero form are rejected before the pattern check, so
		// 00:00:00:00:00:00 fails even though the pattern matches it.
		boolean ok = null != mac && mac.length() > 0 &&  !("00:00:00:00:00:00".equals(mac));
		if (ok) {
			synchronized (macMatcher) {
				macMatcher.reset(mac);
				if (!macMatcher.matches()) {
					ok = false;
				}
			}
		}
		return ok;
	}
	
	public DatabaseManager getLibrary() {
		return library;
	}

	/**
	 * This and the following library getters return null while there is no database: before
	 * onConnected, after onDisconnected, or for hosted servers.
	 */
	public AlbumCache getAlbumLibrary() {
		return library!=null?library.albums:null;
	}

	public NewMusicCache getNewMusicLibrary() {
		return library!=null?library.newMusic:null;
	}

	public ArtflowCache getArtflowLibrary() {
		return library!=null?library.artflow:null;
	}

	public ArtistsTable getArtistLibrary() {
		return library!=null?library.artists:null;
	}

	public GenreCache getGenreLibrary() {
		return library!=null?library.genres:null;
	}

	@Override
	public void send(CometRequest req) {
		cometConnection.send(req);
	}

	@Override
	public void unsubscribe(int subId) {
		// Exceptions from the client are printed and swallowed.
		try {
			cometConnection.unsubscribe(subId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isNoGenreFilter() {
		return noGenreFilter;
	}

	public String getBasicAuth() {
		// Null unless both name and password are non-empty; otherwise it returns Base64 of
		// name:password, so user a with password b encodes "a:b".
		if (userName == null || userName.length() == 0 || password == null || password.length() == 0) {
			return null;
		}

		return Base64Encoder.encode(userName + ":" + password);
	}

	public boolean isMustRegister() {
		return mustRegister;
	}

	public void putPendingPlayer(String pid, String dpid) {
		// Keyed by dpid, the player still to appear, with pid, the player that will send the sync,
		// as the value.
		pendingPlayers.put(dpid, pid);
	}

	boolean globalSearchAvailable = false; 
	/**
	 * Starts true and is set false in onConnected for hosted servers; while false, registerPlayer
	 * skips volume subscriptions and shouldRefresh always returns false.
	 */
	boolean externalVolumeAvailable = true;
	public boolean isGlobalSearchAvailable() {
		return globalSearchAvailable;
	}

	public void setMacAutoDetect(String macAutoDetect) {
		this.macAutoDetect = macAutoDetect;
	}

	public boolean isWakeOnLan() {
		return wakeOnLan;
	}

	/** False while the user has turned connecting to this server off. */
	public boolean isEnabled() {
		return connectEnabled;
	}

	public int getWolPort() {
		return wolPort;
	}

	public void setWolPort(int wolPort) {
		this.wolPort = wolPort;
	}

	public boolean isWakeOnLanSent() {
		return wakeOnLanSent;
	}

	public void setWakeOnLan(boolean slimservicesWakeonlanOn) {
		this.wakeOnLan=slimservicesWakeonlanOn;
	}

	public void setWakeOnLanSent(boolean sent) {
		this.wakeOnLanSent = sent;
	}

	public void sendWakeOnLan() {
	    // Uses only the configured MAC, never the auto-detected one, and sends nothing if it is
	    // invalid; wakeOnLanSent is left unchanged.
	    String mac = getMacAddress(false);
	    if (isValidMac(mac)) {
	    	Log.d(TAG, "Sending WakeOnLan packet to MAC "+mac);
	    	SqueezeConnector.wakeOnLan(mac, SqueezeCommander.getSettings().getWolAddress(), wolPort);
	    }
	}

	public int getVolume() {
		return volume;
	}

	public void setVolume(int volume) {
		this.volume = volume;
	}

	public boolean isStatusReceived() {
		return statusReceived;
	}

	public int getAlbumCount() {
		return albumCount;
	}

	public int getArtistCount() {
		return artistCount;
	}

	public int getGenreCount() {
		return genreCount;
	}

	public int getSongCount() {
		return songCount;
	}

	public String getUuid() {
		return uuid;
	}

	public boolean isConnected() {
		// 5: subscribed
		return cometConnection.getState()==5;
	}

	public void clearPlayers() {
		// Iterates a copy because removePlayer removes from players, which would break an iterator
		// over the live list.
		ArrayList cloned;
		synchronized (players) {
			cloned = (ArrayList) players.clone();
		}
		for (Iterator iter = cloned.iterator(); iter.hasNext();) {
			removePlayer((PlayerModel) iter.next());
		}
	}

	public boolean isLocalNetwork() {
		return NetworkUtils.isPrivateAddress(host);
	}

	public String getLabel() {
		return formatName(":");
	}

	public String formatName(String delimiter) {
		return host+delimiter+port;
	}

	@Override
	public String getKey() {
		return formatName(",");
	}

	public void setServerType(int serverType) {
		this.serverType = serverType;
	}

	public void setConnectEnabled(boolean connectEnabled) {
		this.connectEnabled = connectEnabled;
	}

	public PlayerModel findFirstPlayer() {
		// Null unless connected and not shadowed by a local server; otherwise the player that
		// comes first in the list.
		PlayerModel player = null;
		if (isConnected() && !hasLocalServer()) {
			synchronized (players) {
				if(players.size()>0) {
					player = (PlayerModel)players.get(0);
				}
			}
		}
		return player;
	}

	private long lastRefreshTime = 0;

	public boolean shouldRefresh() {
		// Returns true at most once per 10 seconds of elapsed realtime, and each true result uses
		// up the slot. After a true at 50000 ms, calls return false until the clock passes 60000
		// ms.
		if (externalVolumeAvailable && SystemClock.elapsedRealtime()>(lastRefreshTime+10000)) {
			lastRefreshTime = SystemClock.elapsedRealtime();
			return true;
		}
		return false;
	}
	
	public void sendVersionQuery() {
		// Sent without a listener, and only while connected.
		if (isConnected()) {
			send(new PlayerRequest("version", "?"));
		}
	}

}
