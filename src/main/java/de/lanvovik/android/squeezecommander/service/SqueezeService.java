/*
 * Long-running Android service that owns the app's background work: UDP server discovery,
 * keep-alive and tick timers, wake, WiFi and keyguard locks, the connectivity receiver and the
 * status bar notifications. Loader callbacks only set pending flags, and the once-per-second tick
 * turns them into notifier runnables posted to the main-thread handler made in onCreate. Its
 * lifetime is driven by keepAliveFor, which restarts the service and schedules a KeepAliveStopper;
 * default, artwork sync and database sync requests move that deadline. onDestroy releases what
 * onCreate set up and nulls the handler so later posts and keep-alive requests are ignored.
 */
package de.lanvovik.android.squeezecommander.service;

import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;
import android.view.View;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.callbacks.BitmapLoadListener;
import de.lanvovik.android.squeezecommander.callbacks.LoadStateListener;
import de.lanvovik.android.squeezecommander.callbacks.AuthRequiredListener;
import de.lanvovik.android.squeezecommander.callbacks.RefreshListener;
import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;
import de.lanvovik.android.squeezecommander.downloads.DownloadService;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.squeezer.Server;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class SqueezeService extends Service implements ViewBitmapListener, LoadStateListener, AuthRequiredListener, RefreshListener {
    /**
     * Set in onCreate and cleared in onDestroy; isRunning reports on it.
     */
    public static SqueezeService instance = null;

    private final IBinder binder = new ServiceBinder(this);
    private Timer keepAliveTimer;
    private Timer tickTimer;
    /**
     * Package-private so DiscoveryThread can read it on every loop; null means discovery is
     * stopped.
     */
    DatagramSocket discoverySocket;
	private int discoveryPort = 3483;
	private DiscoveryThread discoveryThread;
	
	private Handler handler;
    private NotificationManager notificationManager;
    /**
     * Set by loader callbacks, possibly on other threads, and consumed by
     * processPendingNotifications on the tick thread.
     */
    private boolean reconnectPending;
    private boolean loadStartPending;
    private boolean refreshPending;
    
    /**
     * Each listener list is guarded by locking the list itself.
     */
    final ArrayList playerListeners = new ArrayList();
    final ArrayList connectionListeners = new ArrayList();
    final ArrayList syncListeners = new ArrayList();
    final ArrayList authListeners = new ArrayList();
	
    /**
     * Counted up by KeepAliveTask and reset whenever it sends a discovery packet.
     */
    int keepAliveMisses = 0;
    /**
     * Uptime in milliseconds at which the scheduled KeepAliveStopper runs; keepAliveFor only moves
     * it later unless forced.
     */
    private long keepAliveUntil = 0;
    /**
     * Tags the pending KeepAliveStopper so keepAliveFor can remove it before scheduling a new one.
     */
    private Object handlerToken = new Object();
	private PowerManager.WakeLock wakeLock;
    private WifiManager.WifiLock wifiLock;
	
	/**
	 * Tick count; processPendingNotifications calls updateServers when it passes 20.
	 */
	private int keepAliveCounter;
    
    @Override
    public void onCreate() {
    	super.onCreate();
    	Log.d("SqueezeService", "onCreate()");
    	
    	instance = this;
    	
    	// Created on the main thread; every notifier and the keep-alive stopper run through it.
    	handler = new Handler();

		Log.d("SqueezeService", "startDiscoverySocket()");
		try {
			// Closes any earlier thread and socket before a new pair is created.
			stopDiscovery();
			
			// Binds to any free local port; if this throws, no discovery thread starts and
			// sendDiscoveryPacket only logs.
			discoverySocket = new DatagramSocket();
			discoveryThread = new DiscoveryThread(this);
			discoveryThread.setPriority(Thread.MIN_PRIORITY);
			discoveryThread.start();
		} catch (SocketException e) {
			e.printStackTrace();
		}

		if (keepAliveTimer == null) {
			keepAliveTimer = new Timer();
		}
		
		// First run after 500 ms, then every 3 s, so discovery starts almost at once while no
		// server is current.
		keepAliveTimer.scheduleAtFixedRate(new KeepAliveTask(this), 500, 3000);
		
		if (tickTimer == null) {
			tickTimer = new Timer();
		}
		tickTimer.scheduleAtFixedRate(new ServiceTickTask(this), 0, 1000);
		
    	registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

		Log.d("SqueezeService", "_startService()");
    	
    	// The remembered server is added unless settings say to forget it, then a fixed hosted
    	// server and the user's extra servers follow with different second arguments.
    	if (!SqueezeCommander.getSettings().isForgetLastServer()) {
    		SqueezeCommander.addServer(SqueezeCommander.getSettings().getLastServer(), 0);
    	}
    	SqueezeCommander.addServer(new Server("", "MySqueezeBox.com", 9000, (byte) 0), 2);
    	connectAllServers();

		powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
		// Screen-dim wake lock that acquireWakeLock holds only while the wake-lock setting is on.
		partialWakeLock = powerManager.newWakeLock(
				PowerManager.SCREEN_DIM_WAKE_LOCK, "SqueezeCommander");
		acquireWakeLock();
		
		// Disable the keyguard lock according to the settings
		keyguardManager = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);
		updateKeyguardLock();
        if (powerManager != null) {
	        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SqueezeService");
        }
        
        final WifiManager wm = (WifiManager) getSystemService(WIFI_SERVICE);
        if (wm != null) {
        	wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "SqueezeService");
        }
        
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Shows or cancels notification 0 according to the notification-icon setting.
        updateNotification();
        
        if (SqueezeCommander.getSettings().isEnableWifiOnStartup()) {
        	setWifiEnabled(true);
		}
    	
    	// Must come after the handler exists, because keepAliveFor does nothing while handler is
    	// null.
    	keepAliveDefault();
	}

        
	/**
	 * Adds every user-configured extra server with second argument 1, locking the list while
	 * iterating.
	 */
	public static void connectAllServers() {
		List servers = SqueezeCommander.getSettings().getAdditionalServers();
    	synchronized (servers) {
	    	for (Object obj : servers) {
	    		Server server = (Server) obj;
				SqueezeCommander.addServer(server, 1);
	    	}
		}
	}

	/**
	 * Id 0 is the permanent app notification; ids 1 and 2 belong to the DB sync and artwork sync
	 * notifications.
	 */
	public final void updateNotification() {
		if (SqueezeCommander.getSettings().isNotificationIcon()) {
            showNotification(Strings.getString(R.string.APP_NAME),
					Strings.getString(R.string.APP_NAME),
					Strings.getString(R.string.NOTIFICATION_DESC),
					0);
        } else {
        	notificationManager.cancel(0);
        }
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
        // Cleared first so isRunning turns false before teardown starts.
        instance = null;
		Log.d("SqueezeService", "onDestroy()");

		SqueezeCommander.getRegistry().disconnectAll();

		// Once the entries are dropped, a later finishDbSync finds nothing to remove.
		synchronized (dbSyncs) {
			dbSyncs.clear();
		}
		
	    // Cancels all three notification ids used by showNotification.
	    notificationManager.cancel(0);
	    notificationManager.cancel(1);
		notificationManager.cancel(2);
	    
        synchronized (connectionListeners) {
        	connectionListeners.clear();
        }
        synchronized (playerListeners) {
        	playerListeners.clear();
        }
        synchronized (syncListeners) {
        	syncListeners.clear();
        }
        synchronized (authListeners) {
        	authListeners.clear();
        }
        
        // Restores the lock screen if updateKeyguardLock had disabled it.
        if (keyguardLock != null) {
        	keyguardLock.reenableKeyguard();
        	keyguardLock = null;
        }

        releaseWakeLock();
        try {
			if ((wakeLock != null) && (wakeLock.isHeld())) {
				wakeLock.release();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

        try {
			if ((wifiLock != null) && (wifiLock.isHeld())) {
				wifiLock.release();
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}

        CachedImageLoader.getInstance().shutdown();
		
		// Cancel stops further runs of the keep-alive and tick tasks; purge drops them from the
		// queue.
		cancelTimer(keepAliveTimer);
		cancelTimer(tickTimer);
		
		// Closing the socket ends the DiscoveryThread loop.
		stopDiscovery();
		
		unregisterReceiver(networkReceiver);
		
		Log.d("SqueezeService", getClass().getName() + " stopped");
		
		if (SqueezeCommander.getSettings().shouldDisableWifiOnExit()) {
			/* Only disable wifi if DownloadService isn't running */
			if (DownloadService.isRunning()) {
				Log.d("SqueezeService", "DownloadService is still running - do not disable Wifi!");
			} else {
				setWifiEnabled(false);
			}
		}

		SqueezeCommander.resetPendingConnect();
		// With the handler gone, postToHandler and keepAliveFor ignore late callbacks.
		handler = null;
		
	}
	
    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);
    }
    
    @Override
    public IBinder onBind(Intent intent) {
		// Each bind or rebind re-reads the wake-lock and lock-screen settings, so changes take
		// effect when a client reconnects.
		acquireWakeLock();
    	updateKeyguardLock();
    	return binder;
	}

	@Override
	public void onRebind(Intent intent) {
		super.onRebind(intent);

		acquireWakeLock();
		updateKeyguardLock();
	}

	/**
	 * Keeps at most one keyguard lock: created and disabled while the setting is on, re-enabled
	 * and dropped when it is off.
	 */
	private void updateKeyguardLock() {
		if (SqueezeCommander.getSettings().isDisableLockScreen()) {
			if (keyguardLock == null) {
				keyguardLock = keyguardManager.newKeyguardLock("SqueezeCommander");
				// Disable the keyguard while our lock is held
				keyguardLock.disableKeyguard();
			}
		} else {
			if (keyguardLock != null) {
				keyguardLock.reenableKeyguard();
				keyguardLock = null;
			}
		}
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
        // Returning true makes Android call onRebind when a client binds again.
        return true;
	}
	
	private void releaseWakeLock() {
		if (partialWakeLock != null) {
			if (partialWakeLock.isHeld()) {
				partialWakeLock.release();
			}
		}
	}

	/**
	 * Calling it again after a settings change brings the screen-dim lock in line: held while the
	 * setting is on, released otherwise.
	 */
	private void acquireWakeLock() {
		if (SqueezeCommander.getSettings().isWakeLock()) {
			if (partialWakeLock != null) {
				if (!partialWakeLock.isHeld()) {
					partialWakeLock.acquire();
				}
			}
		} else {
			releaseWakeLock();
		}
	}

	
	public static boolean isRunning() {
		return instance != null;
	}
	
	/**
	 * Writes only on change, so repeated broadcasts with the same state leave settings untouched;
	 * sendDiscoveryPacket reads this flag.
	 */
	public static void updateWifiState(boolean wifiStateEnabled) {
		AppSettings settings = SqueezeCommander.getSettings();
		if (settings.isOnWifi() != wifiStateEnabled) {
			Log.d("SqueezeService", "wifiStateChanged: " + settings.isOnWifi() + " -> " + wifiStateEnabled);
			settings.setOnWifi(wifiStateEnabled);
		}
	}

    
	
    /**
     * notify_id also picks icon and flags: 0 uses the app icon, 1 and 2 the sync icon, all three
     * ongoing and kept by clear-all, while any other id gets no icon and no flags. Tapping opens
     * MainActivity with extra snapScreen set to 1.
     */
    private void showNotification(CharSequence ticker,
			CharSequence title,
			CharSequence text,
			int notify_id) {
		PendingIntent contentIntent;
		Notification notification = null;
		int flags;

		int icon = 0;
		switch (notify_id) {
			case 0: icon = R.drawable.icon;
							flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
							break;
			case 1:
			case 2: icon = R.drawable.icon_sync;
										flags = Notification.FLAG_NO_CLEAR | Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE;
										break;
			default: flags = 0;
		}
		notification = new Notification(icon, ticker, 0);
		Intent intent = new Intent(getApplicationContext(), MainActivity.class);
		intent.putExtra("snapScreen", 1);
	    contentIntent = PendingIntent.getActivity(this, 0, intent, 0);
	    notification.setLatestEventInfo(this, title, text, contentIntent);
	    notification.flags = flags;
	    notificationManager.notify(notify_id, notification);
	}

    
	private static void cancelTimer(Timer timer) {
		if (timer != null) {
			timer.cancel();
			timer.purge();
		}
	}
	
	/**
	 * Does nothing when both are already null, which lets onCreate call it first. Interrupting
	 * alone does not unblock DatagramSocket.receive; closing the socket makes it throw
	 * SocketException.
	 */
	private void stopDiscovery() {
		Log.d("SqueezeService", "stopDiscoverySocket()");
		try {
			if (discoveryThread != null) {
				discoveryThread.interrupt();
				discoveryThread = null;
			}
			if (discoverySocket != null) {
				discoverySocket.close();
				discoverySocket = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Called by KeepAliveTask and NetworkChangeReceiver; replies come back on the same socket and
	 * are read by DiscoveryThread. Resolve or send failures are only printed.
	 */
	protected final void sendDiscoveryPacket() {
        if (!SqueezeCommander.getSettings().isIgnoreWifiStatus() && !SqueezeCommander.getSettings().isOnWifi()) {
        	// No UDP broadcasts outside of WiFi unless enabled in the settings
        } else {
        	if (discoverySocket == null) {
        		Log.d("SqueezeService", "sendServerDiscovery(): socket == null");
        	} else {
				try {
					byte[] buffer = "".getBytes();
					InetAddress addr = InetAddress.getByName("");
					DatagramPacket packet = new DatagramPacket(buffer,
							buffer.length, addr, discoveryPort);
					discoverySocket.send(packet);
				} catch (Exception e) {
					e.printStackTrace();
				}
        	}
		}
    }
	
	@Override
	public final void refresh() {
		refreshPending = true;
	}
	
	@Override
	public final void onViewBitmapLoaded(Bitmap bitmap, View view, Object tag) {
		postToHandler(new CoverArtNotifier(this, bitmap, tag));
	}
	
	@Override
	public final void onLoadStart() {
		loadStartPending = true;
	}
	
	@Override
	public final void onLoadEnd() {
		reconnectPending = true;
	}

	public final void refreshNowPlaying(boolean force) {
		postToHandler(new NowPlayingUpdater(this, force));
	}

    @Override
	public final void onAuthRequired(ServerModel player) {
		postToHandler(new AuthRequiredNotifier(this, player));
	}

	/** Called once per second by the tick timer to dispatch pending events to the listeners */
	protected final void processPendingNotifications() {
		// A reconnect also clears a pending load start, so only the reconnect notifier is posted
		// for that tick.
		if (reconnectPending) {
			reconnectPending = false;
			loadStartPending = false;
			postToHandler(new ReconnectNotifier(this));
		} else if (loadStartPending) {
			loadStartPending = false;
			postToHandler(new LoadStartNotifier(this));
		}
		if (refreshPending) {
			refreshPending = false;
			postToHandler(new RefreshNotifier(this));
		}
		// Post-increment means updateServers runs when the counter reads 21, then it restarts at
		// 0, so about every 22 seconds, on the tick thread rather than the handler.
		if (keepAliveCounter++ > 20) {
			keepAliveCounter = 0;
			SqueezeCommander.getRegistry().updateServers();
		}
	}

	/**
	 * Adding an already registered listener has no effect, and removing an absent one changes
	 * nothing.
	 */
	public final void addPlayerListener(RefreshListener listener) {
		synchronized (playerListeners) {
	    	if (!playerListeners.contains(listener)) {
	    		playerListeners.add(listener);
	    	}
        }
	}
	
	public final void removePlayerListener(RefreshListener listener) {
        synchronized (playerListeners) {
        	playerListeners.remove(listener);
        }
	}

	public final void addConnectionListener(LoadStateListener listener) {
		synchronized (connectionListeners) {
	    	if (!connectionListeners.contains(listener)) {
	    		connectionListeners.add(listener);
	    	}
        }
	}
	
	public final void removeConnectionListener(LoadStateListener listener) {
        synchronized (connectionListeners) {
        	connectionListeners.remove(listener);
        }
	}

	public final void addSyncListener(BitmapLoadListener listener) {
		synchronized (syncListeners) {
			if (!syncListeners.contains(listener)) {
				syncListeners.add(listener);
			}
		}
	}
	
	public final void removeSyncListener(BitmapLoadListener listener) {
		synchronized (syncListeners) {
			syncListeners.remove(listener);
		}
	}

	public final void addAuthListener(AuthRequiredListener listener) {
		synchronized (authListeners) {
			if (!authListeners.contains(listener)) {
				authListeners.add(listener);
			}
		}
	}
	
	public final void removeAuthListener(AuthRequiredListener listener) {
		synchronized (authListeners) {
			authListeners.remove(listener);
		}
	}

	/**
	 * Drops the runnable when the handler is null, as after onDestroy.
	 */
	private void postToHandler(Runnable runner) {
		try {
			if (handler != null) {
				handler.post(runner);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	
	/** Stop service automatically after 10s */
	public final void keepAliveDefault() {
		Log.d("SqueezeService", "Keeping service alive (default)");
		keepAliveFor(10000, false);
	}
	
	private int artworkSyncCount = 0;
	
	/**
	 * A count of 0 means the artwork sync ended: the count resets and, if no DB sync remains, the
	 * deadline is forced to 10 s from now even if a later one was set. Nonzero counts extend it to
	 * 5 minutes on the first report and then only on multiples of 50, e.g. 150 updates count and
	 * notification while 137 is ignored.
	 */
	public final void keepAliveForArtworkSync(int foundItemsCount) {
		if (foundItemsCount == 0) {
			if (artworkSyncCount != 0) {
				artworkSyncCount = 0;
				Log.d("SqueezeService", "Keeping service alive for Artwork sync: finished");
			}
			
			if (artworkSyncCount == 0) {
				if (dbSyncs.isEmpty()) {
					/* Only keepAliveDefault, if no other sync tasks are running */
					keepAliveFor(10000, true);
				}
			}
			updateArtworkNotification();
		} else {
			// prevent spamming
			if ((artworkSyncCount == 0) || (foundItemsCount % 50 == 0)) {
				Log.d("SqueezeService", "Keeping service alive for Artwork sync: " + foundItemsCount + ")");
				artworkSyncCount = foundItemsCount;
				keepAliveFor(5*60*1000, false); // 5 minutes
				updateArtworkNotification();
			}
		}
	}


	/**
	 * Keyed by database path, '|' and table name, one entry per table in progress; while it is
	 * non-empty the forced 10 s deadline is not set.
	 */
	private HashMap dbSyncs = new HashMap();

	
	/**
	 * Notification 2 shows the remaining count while artworkSyncCount is positive and is cancelled
	 * otherwise.
	 */
	private void updateArtworkNotification() {
		if (artworkSyncCount > 0) {
			showNotification(Strings.getString(R.string.APP_NAME) + " ArtworkSync",
					Strings.getString(R.string.APP_NAME) + " ArtworkSync",
					Strings.getString(R.string.CACHING_IN_PROGRESS) + " (" + Strings.getFormattedString(R.string.X_LEFT, artworkSyncCount)+ ")",
					2);
		} else {
	    	notificationManager.cancel(2);
		}
	}

	/**
	 * Replaces any entry for the same database and table, so repeated calls update progress
	 * instead of adding to it; each call pushes the deadline to at least 2 minutes ahead.
	 */
	public final void startDbSync(SQLiteDatabase db, String tableName, int done, int total) {
		String dbPath = db.getPath();
		Log.d("SqueezeService", "Keeping service alive for DB sync: " + dbPath + ", " + tableName + "" + done + "" + total + ")");
		String key = dbPath + "|" + tableName;
		DbSyncEntry entry;
		synchronized (dbSyncs) {
			entry = new DbSyncEntry(this, done, total);
			dbSyncs.put(key, entry);
		}
		// 2 minutes
		keepAliveFor(120000, false);
		updateSyncNotification();
	}

	/**
	 * Waiting is the sum of total minus done over all entries; e.g. entries 30 of 100 and 0 of 50
	 * show 120 left. Notification 1 is cancelled once the map is empty.
	 */
	private void updateSyncNotification() {
		int size = dbSyncs.size();
		int total = 0;
		int done = 0;
		synchronized (dbSyncs) {
			Iterator it = dbSyncs.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry mapentry = (Map.Entry) it.next();
				DbSyncEntry value = (DbSyncEntry) mapentry.getValue();
				done += value.done;
				total += value.total;
		    }
		}
		int waiting = total - done;
		if (size > 0) {
			showNotification(Strings.getString(R.string.APP_NAME) + " Sync",
					Strings.getString(R.string.APP_NAME) + " Sync",
					Strings.getString(R.string.CACHING_IN_PROGRESS) + " (" + Strings.getFormattedString(R.string.X_LEFT, waiting) + ")",
					1);
		} else {
        	notificationManager.cancel(1);
		}
	}

	
	/**
	 * An unknown key only refreshes the notification. Removing the last entry while no artwork
	 * sync runs forces the deadline back to 10 s.
	 */
	public final void finishDbSync(SQLiteDatabase db, String tableName) {
		String dbPath = db.getPath();
		String key = dbPath + "|" + tableName;
		synchronized (dbSyncs) {
			if (dbSyncs.containsKey(key)) {
				DbSyncEntry removed = (DbSyncEntry) dbSyncs.remove(key);
				if (removed != null) {
					Log.d("SqueezeService", "Keeping service alive for DB sync: "
							+ dbPath + ", " + tableName
							+ "" + dbSyncs.size());
				}
				if (artworkSyncCount == 0) {
					if (dbSyncs.isEmpty()) {
						/* Only keepAliveDefault, if no other sync tasks are running */
						keepAliveFor(10000, true);
					}
				}
			}
		}
		updateSyncNotification();
	}
	
	/**
	 * Deadlines are uptime-based, and a request that would end sooner than the current one is
	 * ignored unless forced; e.g. during a 2-minute DB sync keepAliveDefault's 10 s is ignored,
	 * but finishDbSync's forced 10 s replaces it.
	 */
	private void keepAliveFor(int millis, boolean force) {
		try {
			long until = SystemClock.uptimeMillis() + millis; 
			if (force || (until > keepAliveUntil)) {
				if (handler != null) {
					Log.d("SqueezeService", "!! Keeping service alive for " + millis + "");
					// Removing the previous stopper first keeps only one scheduled at a time.
					handler.removeCallbacksAndMessages(handlerToken);
					keepAliveUntil = until;
					// Keeps the service started even when no client is bound.
					startService(new Intent(getApplicationContext(), getClass()));
					handler.postAtTime(new KeepAliveStopper(this), handlerToken, until);
				}
			}
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}


	private PowerManager powerManager = null;
	private PowerManager.WakeLock partialWakeLock = null;
	private KeyguardManager keyguardManager = null;
	private KeyguardManager.KeyguardLock keyguardLock = null;
	
	
	/**
	 * Calls WifiManager only when the current state differs from the target.
	 */
	public final void setWifiEnabled(boolean enable) {
		WifiManager wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
		if (wifiManager != null) {
			boolean isEnabled = wifiManager.isWifiEnabled();
			Log.d("SqueezeService", "setWifiEnabled, cur=" + isEnabled + ", target=" + enable);
			if (isEnabled != enable) {
				wifiManager.setWifiEnabled(enable);
			}
		}
	}
	
	/**
	 * Created during field initialisation, so it exists before onCreate registers it.
	 */
	private BroadcastReceiver networkReceiver = new NetworkChangeReceiver(this);

}
