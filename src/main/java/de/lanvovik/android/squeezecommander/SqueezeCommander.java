/*
 * Application singleton whose static methods share app-wide state: the server and player registry,
 * the current player, settings, the foreground activity and a main-thread handler. onCreate must
 * run first, because most static methods go through checkCreated and throw IllegalStateException
 * until instance is set. Selecting a player flows through setCurrentPlayer, which persists the
 * choice, updates the SqueezeService and posts player and server change events to the registered
 * SelectionListener. connectCurrentServer restores the saved player; when that player is not yet
 * in the registry, it schedules StartMainActivityRunnable as a delayed fallback, which
 * cancelPendingConnect withdraws once a player is chosen.
 */
package de.lanvovik.android.squeezecommander;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Debug;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.callbacks.SelectionListener;
import de.lanvovik.android.squeezecommander.cache.DatabaseManager;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerListModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.menu.SyncGroup;
import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.android.squeezecommander.util.CrashReportHandler;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.util.Strings;
import de.lanvovik.squeezer.Server;

import java.io.File;

public class SqueezeCommander extends Application {

  /**
   * Created at class load, before onCreate. Every static lookup here uses it, and
   * StartMainActivityRunnable reads it directly.
   */
  final static ServerListModel playerRegistry = new ServerListModel();

  /** Dialog id of the unlicensed dialog: one that DialogFactory does not build. */
  static final int UNLICENSED_DIALOG = 3;
  /**
   * setCurrentPlayer compares this by identity. Null means no player is selected, and
   * getCurrentServer then returns null.
   */
  private static PlayerModel currentPlayer = null;
  private static AppSettings settings = null;
  // Token for the delayed fallback connect posted to the handler
  private static Object handlerToken = new Object();
  /**
   * Uptime at which the fallback connect fires. It is 0 initially and -1 after
   * cancelPendingConnect, so any value of 0 or less lets connectCurrentServer schedule a new
   * fallback.
   */
  private static long pendingConnectTime;
  /**
   * Set in onCreate. StartMainActivityRunnable reads it directly, without going through
   * checkCreated.
   */
  static SqueezeCommander instance = null;
  /**
   * Computed once by getMacAddress, then returned unchanged on every later call.
   */
  private static String cachedMac = null;
  private static boolean tracing = false;

  /**
   * The class lock guards it in setActivity and getActivity, while StartMainActivityRunnable reads
   * the field directly.
   */
  static Activity currentActivity;

  public static SqueezeCommander getInstance() {
    checkCreated();
    return instance;
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assigned before anything else, because checkCreated and the lazy getSettings below depend on
    // it.
    instance = this;

    // Installed before the rest of onCreate runs, so an uncaught exception in the logging below
    // also reaches CrashReportHandler.
    Thread.setDefaultUncaughtExceptionHandler(new CrashReportHandler());

    Log.i("SqueezeCommander", "Initializing Application!");
    checkCreated();

    Log.i("SqueezeCommander", "This is SqueezeCommander "
            + Helper.getAppVersion(instance, MainActivity.class)
            + ", beta=" + Strings.getString(R.string.BETA_VERSION));
    Log.i("SqueezeCommander", "Using CacheDir: " + getSettings().getCacheDir().getAbsolutePath());
  }

  /**
   * Throws IllegalStateException until onCreate has stored instance; most static accessors call
   * this first.
   */
  private static void checkCreated() {
    if (instance == null) {
      throw new IllegalStateException("Application not created yet!");
    }
  }
  
  /**
   * Builds AppSettings lazily on the first call. Because construction needs instance, a first call
   * before onCreate throws via checkCreated.
   */
  public static AppSettings getSettings() {
    if (settings == null ) {
      checkCreated();
      settings = new AppSettings(instance);
    }
    return settings;
  }

  /**
   * Returns the Wi-Fi MAC address, or a MAC-formatted value derived from the settings UUID when
   * Wi-Fi reports none or an empty one.
   */
  public static String getMacAddress() {
    if (cachedMac == null) {
      checkCreated();
      WifiManager wm = (WifiManager) instance.getSystemService(Context.WIFI_SERVICE);
      if (wm != null) {
        WifiInfo wi = wm.getConnectionInfo();
        if (wi != null) {
          cachedMac = wi.getMacAddress();
        }
      }

      // No MAC address available: derive a fake one from the last 12 characters of the UUID
      if (cachedMac == null || cachedMac.length()==0) {
        String uuid = SqueezeCommander.getSettings().getUuid();
        // The UUID must have at least 12 characters; otherwise substring throws
        // StringIndexOutOfBoundsException.
        String uuidTail = uuid.substring(uuid.length() - 12);
        StringBuilder mac = new StringBuilder();
        // Splits the 12 characters into six pairs joined by colons; for example, the tail
        // 0123456789ab gives 01:23:45:67:89:ab.
        for (int i=0; i<6; i++){
          if (i>0) {
            mac.append(":");
          }
          mac.append(uuidTail.substring(i*2, i*2+2));
        }
        cachedMac=mac.toString();
        Log.d("SqueezeCommander", "Generating fake MAC: uuid=" + uuid + " -> mac=" + cachedMac);
      }
    }
    return cachedMac;
  }
  
  public static String getUuid() {
    return getSettings().getUuid();
  }


  public static String getVersion() {
    return "1.0";
  }

  public static String getUserAgent() {
    return "SqueezeCommander/0.9";
  }
  
  /**
   * Switches method tracing on or off, shows a toast each time and returns the new state.
   */
  public static boolean toggleTrace() {
    if (tracing) {
      if (tracing) {
        Debug.stopMethodTracing();
        checkCreated();
        Toast.makeText(instance, "Stopping Trace", Toast.LENGTH_SHORT).show();
        tracing = false;
      }
    } else {
      if (!tracing) {
        checkCreated();
        Toast.makeText(instance, "Starting Trace", Toast.LENGTH_SHORT).show();
        // The trace buffer is 24*1024*1024 = 25,165,824 bytes.
        Debug.startMethodTracing("squeezecommander", 24*1024*1024);
        tracing = true;
      }
    }
    return tracing;
  }

  /**
   * Built when the Application object is constructed, so it binds to the looper of the thread
   * creating the application, which on Android is the main thread. postToMainThread and the
   * delayed fallback connect both run through it.
   */
  private Handler handler = new Handler();

  public static PlayerModel getCurrentPlayer() {
    return currentPlayer;
  }

  public static PlayerModel findPlayer(String id) {
    return playerRegistry.findPlayer(id);
  }

  public static ServerModel findServer(String id, int port) {
    return playerRegistry.findServer(id, port);
  }

  /**
   * Looks up the registry sync group that contains currentPlayer, which may be null.
   */
  public static SyncGroup getCurrentPlayerEntry() {
    PlayerModel m = currentPlayer;
    return playerRegistry.findSyncGroup(m);
  }

  public static SyncGroup findPlayerEntry(final PlayerModel p) {
    return playerRegistry.findSyncGroup(p);
  }

  /**
   * Returns the master of the current player's sync group, which can be a different player than
   * currentPlayer. Returns null when no group is found.
   */
  public static PlayerModel getCurrentPlayerOrNull() {
    SyncGroup g = getCurrentPlayerEntry();
    return g != null ? g.getMaster() : null;
  }

  /**
   * The server is taken from the current player's connection, so it changes whenever
   * setCurrentPlayer switches to a player on another server.
   */
  public static ServerModel getCurrentServer() {
    if (currentPlayer == null) {
      return null;
    } else {
      return currentPlayer.getConnection();
    }
  }

  /** Prefix of the Settings.Secure key that the licence check reads the device id under. */
  public static String getSecureSettingsPrefix() {
    return "";
  }

  /**
   * Both licence checks have reported. When neither allows the app, the licence activity shows
   * its unlicensed dialog, which offers only Buy and Quit.
   */
  public static void onLicenseResults() {
    final Activity activity = getActivity();
    if (activity instanceof LicenseCheckActivity && LicenseCheckActivity.getPrimaryLicenseState() < 0
        && LicenseCheckActivity.getSecondaryLicenseState() < 0) {
      // runOnUiThread makes the dialog open on the UI thread, whichever thread reported the
      // results.
      activity.runOnUiThread(new Runnable() {
        public void run() {
          activity.showDialog(UNLICENSED_DIALOG);
        }
      });
    }
  }

  public static synchronized void setActivity(Activity activity) {
    currentActivity = activity;
  }

  public static synchronized Activity getActivity() {
    return currentActivity;
  }

  /** Database files are named "&lt;server id&gt;,&lt;port&gt;": known servers get their tables recreated, all other files are deleted. */
  public static void clearDatabases() {
    ServerListModel r = playerRegistry;
    Log.i(r.logTag, "ClearDatabases()");
    File dir = getSettings().getDatabasesDir();
    if (dir.isDirectory()) {
      for (File f : dir.listFiles()) {
        if (f.isFile()) {
          boolean removed=true;
          String fname=f.getName();
          // For example, "myserver,9000" gives id myserver and port 9000. A name without exactly
          // one comma, including "myserver," where split drops the empty tail, does not give two
          // parts and is deleted.
          String[] fparts=fname.split(",");
          if (fparts.length == 2) {
            int port;
            try {
              port = Integer.parseInt(fparts[1]);
            } catch (Exception e) {
              // A non-numeric port such as "myserver,abc" falls back to port 0 for the lookup.
              e.printStackTrace();
              port = 0;
            }
            ServerModel s = findServer(fparts[0], port);
            // An unknown server, or a matching server without a library, leaves removed true, so
            // its file is deleted.
            if (s != null) {
              DatabaseManager library = s.getLibrary();
              if (library != null) {
                Log.d(r.logTag, "Recreating DB for server " + s.getLabel());
                library.recreateTables();
                // Data is reloaded into the fresh tables only when the server has both sent its
                // status and is connected.
                if (s.isStatusReceived() && s.isConnected()) {
                  library.loadData();
                }
                removed = false;
              }
            }
          }
          if (removed) {
            Log.d(r.logTag, "Removing DB file: " + fname + " (size " + f.length()+")");
            f.delete();
          }
        }
      }
    }
  }

  public static int getPlayMode() {
    return getSettings().getLastPlaymode();
  }

  public static boolean isPlayShuffled() {
    return getSettings().isPlaymodeShuffled();
  }

  /**
   * Writes the inverse of the stored shuffle flag back through AppSettings, passing the
   * application instance.
   */
  public static void togglePlayShuffled() {
    AppSettings s = getSettings();
    checkCreated();
    s.setPlaymodeShuffled(instance, !getSettings().isPlaymodeShuffled());
  }

  public static void setPlayMode(int playMode) {
    AppSettings s = getSettings();
    checkCreated();
    s.setLastPlaymode(instance, playMode);
  }

  public static Handler getHandler() {
    checkCreated();
    return instance.handler;
  }

  /**
   * Queues r on the application handler. It always runs later on that handler's thread, never
   * synchronously in the caller.
   */
  public static void postToMainThread(Runnable r) {
    checkCreated();
    instance.handler.post(r);
  }

  /**
   * Single listener slot: setListener replaces any earlier one, and null silences the player,
   * server and menu-reset events.
   */
  SelectionListener listener;

  public static void setListener(SelectionListener listener) {
    checkCreated();
    instance.listener = listener;
  }

  public static void notifyMenuReset(PlayerModel player) {
    checkCreated();
    SelectionListener l = instance.listener;
    if (l != null) {
      l.onMenuReset(player);
    }
  }


  /**
   * Only asks the registry to try connecting all servers.
   */
  public static void resetRegistry() {
    playerRegistry.tryConnectAll();
  }

  public static ServerListModel getRegistry() {
    return playerRegistry;
  }

  public static void setCurrentPlayer(PlayerModel player) {
    checkCreated();
    // Compared by identity, and computed before currentPlayer is replaced.
    boolean changed = currentPlayer !=player;

    // Must be read before currentPlayer changes. Reading it afterwards would make the server
    // comparison below always equal, and no server event would ever be sent.
    ServerModel oldServer = SqueezeCommander.getCurrentServer();
    // Even reselecting the same player persists its id, closes dialog 4 opened by
    // connectCurrentServer and cancels the pending fallback connect.
    if (player != null) {
      getSettings().setPlayerId(instance, player);
      Helper.removeDialogOnUiThread(4);
      cancelPendingConnect();
    }

    // The steps below run only on an actual change, including a change to or from null.
    if (changed) {
      getSettings().setCoverUrl("invalid");
      currentPlayer = player;
      if (player != null) {
        player.markVolumeChanged();
        player.loadMenu();
      }
      // The change event is only queued here, whereas notifyRefresh and notifyLoadStart call the
      // service directly.
      postToMainThread(new PlayerChangedRunnable(player));
      notifyRefresh();
      notifyLoadStart();
    }
    // A switch to a player on another server, or to or from null, persists the new server when
    // there is one. It then posts a ServerChangedRunnable, which may carry null.
    if (oldServer != SqueezeCommander.getCurrentServer()) {
      if (SqueezeCommander.getCurrentServer() != null) {
        getSettings().setServer(getInstance(), SqueezeCommander.getCurrentServer());
      }
      postToMainThread(new ServerChangedRunnable(SqueezeCommander.getCurrentServer()));
    }
  }

  /**
   * onServiceRefresh, onServiceResume, onServiceStop and onServiceSync all only forward to
   * notifyLoadEnd.
   */
  public static void onServiceRefresh() {
    notifyLoadEnd();
  }

  public static void onServiceResume() {
    notifyLoadEnd();
  }

  public static void onServiceStop() {
    notifyLoadEnd();
  }

  /**
   * Uses port 0 when no port is given.
   */
  public static void addServer(Server server) {
    addServer(server, 0);
  }

  public static void addServer(Server server, int port) {
    getRegistry().addServer(server, port);
  }

  public static void onServiceSync() {
    notifyLoadEnd();
  }

  public static void removeServer(ServerModel server) {
    getRegistry().removeServer(server);
  }

  /**
   * Each notify method does nothing while SqueezeService.instance is null. Any exception the
   * service throws is printed rather than propagated, so callers such as setCurrentPlayer keep
   * going.
   */
  public static void notifyLoadEnd() {
    try {
      if (SqueezeService.instance != null) {
        SqueezeService.instance.onLoadEnd();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void notifyLoadStart() {
    try {
      if (SqueezeService.instance != null) {
        SqueezeService.instance.onLoadStart();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void notifyRefresh() {
    try {
      if (SqueezeService.instance != null) {
        SqueezeService.instance.refresh();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void refreshNowPlaying() {
    try {
      if (SqueezeService.instance != null) {
        SqueezeService.instance.refreshNowPlaying(true);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /** Selects the last used player; if it is not known yet, falls back to the current player after 20 seconds. */
  public static void connectCurrentServer() {
    AppSettings settings2 = SqueezeCommander.getSettings();
    String id = settings2.getPlayerId();
    PlayerModel m = null;
    // With no saved player id, the registry's current player is selected directly, even when it is
    // null.
    if ((id == null) || (id.length() == 0)) {
      m = playerRegistry.findCurrentPlayer();
      SqueezeCommander.setCurrentPlayer(m);
    } else {
      m = playerRegistry.findPlayer(id);
      // The saved player is not in the registry yet, so dialog 4 is shown and
      // StartMainActivityRunnable is scheduled 20,000 ms of uptime from now.
      if (m == null) {
        Helper.showDialogOnUiThread(4);
        try {
          long t = SystemClock.uptimeMillis() + 20000;
          // Schedules only when no fallback is pending (0 at start, -1 after
          // cancelPendingConnect). While a fallback is pending, later calls keep its original
          // time.
          if (pendingConnectTime <= 0) {
            // Removing by token first drops any earlier callback still posted with handlerToken.
            getHandler().removeCallbacksAndMessages(handlerToken);
            pendingConnectTime = t;
            getHandler().postAtTime(new StartMainActivityRunnable(), handlerToken, pendingConnectTime);
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
      // Gets null when the player is missing, so the old selection becomes none until the fallback
      // or a later setCurrentPlayer picks a player.
      SqueezeCommander.setCurrentPlayer(m);
    }
  }

  /**
   * Withdraws all callbacks posted with handlerToken and marks no fallback as pending. Exceptions
   * are only printed, including the IllegalStateException that getHandler throws before onCreate.
   */
  private static void cancelPendingConnect() {
    try {
      getHandler().removeCallbacksAndMessages(handlerToken);
      pendingConnectTime = -1;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static void resetPendingConnect() {
    cancelPendingConnect();
  }


}
