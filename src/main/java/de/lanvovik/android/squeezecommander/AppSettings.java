/*
 * Holds the app's settings in memory and mirrors them to the default SharedPreferences store,
 * along with screen-derived cover sizes, default bitmaps, cache folders and a few per-player
 * runtime maps. The constructor calls loadPreferences, which reads every key with a fallback
 * default and swallows any read or parse error. The server list, credentials, wake-on-LAN entries
 * and menu weights are read only while their in-memory copy is empty, so a reload does not
 * overwrite them. Setters update the field and write the matching key at once with commit, either
 * through the put helpers or through an editor of their own. Numbers are kept as strings in the
 * store, and list-like data is flattened into a count key plus indexed keys named prefix + index +
 * field, which the loader reads back under the same names.
 */
package de.lanvovik.android.squeezecommander;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

import de.lanvovik.comet.CometListener;
import de.lanvovik.common.NetworkUtils;
import de.lanvovik.squeezer.Server;
import de.lanvovik.squeezer.SqueezeConnector;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.Strings;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Built through the protected constructor with a Context. The three static size fields are
 * rewritten by every construction, so the most recent instance decides the values all other code
 * reads.
 */
public final class AppSettings {
    /**
     * Edge length in pixels of a small cover, set by the constructor from 50 density-independent
     * pixels; it stays zero until an instance has been built.
     */
    public static int smallCoverSize;
    /**
     * Edge length in pixels of a large cover, set by the constructor from 125 density-independent
     * pixels.
     */
    public static int largeCoverSize;
    /**
     * Shorter side of the display in pixels, so the value is the same in portrait and landscape.
     */
    public static int screenSize;

    /**
     * Parallel to storageLabels by index: index 0 is the platform external storage directory and
     * pairs with the SD label, index 1 is the fixed /emmc path and pairs with the internal label.
     */
    public static final String[] storagePaths = new String[]{Environment.getExternalStorageDirectory().getAbsolutePath(), "/emmc"};
    public static final int[] storageLabels = new int[]{R.string.DOWNLOAD_STORAGE_SD, R.string.DOWNLOAD_STORAGE_INTERNAL};

    private static String defaultServerUser = null;
    private static String defaultServerPassword = null;
    private static String defaultPlayerId = null;
    private static String defaultCrashReportEmail = null;
    /**
     * Static fields initialize in text order, so storagePaths is already filled when this line
     * runs; placing this line above storagePaths would read a null array and fail.
     */
    private static String defaultDownloadStorage = AppSettings.storagePaths[0];
    /**
     * Eight flags, one per character of the stored default string "01000000" that loadPreferences
     * parses; only index 1 is on, which matches that string.
     */
    private static boolean[] defaultControls = {false, true, false, false, false, false, false, false};
    /**
     * A fixed entry for the public MySqueezeBox.com service on port 80, built like every other
     * Server here with byte 0 as the last argument.
     */
    private static Server mySqueezeBoxServer = new Server("www.mysqueezebox.com", "MySqueezeBox.com", 80, (byte) 0);

    // one week in milliseconds
    public static int oneWeekMillis = 604800000;
    /** Placeholder shown in list rows until a cover is loaded. */
    public final int placeholderResId = R.drawable.defaultcover50;

    /**
     * Sits in the hidden .squeezecommander folder on external storage, beside the cache tree that
     * cacheDir points to.
     */
    public static final File stackTraceFile = new File(Environment.getExternalStorageDirectory(), ".squeezecommander/stack.trace");

    /**
     * Restored from the serverIp, serverName and httpPort keys, or rebuilt by setServer;
     * loadPreferences fills it only while it is still null, and it carries no credentials until
     * applyCredentials is called on it.
     */
    private Server lastServer;
    /**
     * Random id kept for the life of the installation; loadPreferences creates and stores it on
     * the first run and reuses it afterwards.
     */
    private String uuid;
    /**
     * Created lazily by getConnector from the current server fields; setServer later updates the
     * same object in place so holders of the reference see the new server.
     */
    private SqueezeConnector connector;
    private boolean forgetLastServer = false;
    private String playerId = AppSettings.defaultPlayerId;
    private String serverHost = "0.0.0.0";
    private String serverName = "not configured";
    private int serverPort = 9000;
    private String serverUser = AppSettings.defaultServerUser;
    private String serverPassword = AppSettings.defaultServerPassword;

    private boolean cacheInRam = true;
    private boolean cachePersistent = true;
    private boolean enableWifiOnStartup = false;
    private boolean disableWifiOnExit = false;
    private boolean ignoreWifiStatus = false;

    private boolean neverSendCrashReports = false;
    private String crashReportEmail = AppSettings.defaultCrashReportEmail;
    private boolean disableLockScreen = false;
    private boolean wakeLock = false;
    private int autoMutePercent = 50;
    /**
     * Only "MUTE" and "PAUSE" are recognised by isMuteMode and isPauseMode; "OFF" and any other
     * value make both return false.
     */
    private String autoMuteMode = "OFF";
    private boolean notificationIcon = true;
    private boolean useAnimations = true;
    private String downloadStorage = AppSettings.defaultDownloadStorage;
    private String downloadPath = "/Music";
    /**
     * Tested by substring, so "ARTIST_ALBUM_TRACK" makes both isDownloadStructureArtist and
     * isDownloadStructureAlbum true.
     */
    private String downloadStructure = "ARTIST_ALBUM_TRACK";
    /**
     * Tested by substring for NUM, ARTIST and ALBUM; the default "ORIGINAL_FILENAME" contains none
     * of them, so only isOriginalFilename returns true for it.
     */
    private String downloadFilenames = "ORIGINAL_FILENAME";

    private boolean transcodingEnabled = false;
    private String transcodingType = "mp3";
    /** Where wake-on-LAN packets go: the broadcast address of the network. */
    private String wolAddress = "255.255.255.255";
    /**
     * Comma-separated file types that isTranscodingSourceType matches without regard to case.
     */
    private String transcodingSourceTypes = "flc,flac";
    private int transcodingBitrate = 128;
    private int transcodingQuality = 5;

    /**
     * Each of the three showCoverArt strings accepts "ALWAYS", or "ONWIFI", which shows covers
     * only while onWifi is set; any other value hides covers.
     */
    private String showCoverArtNowPlaying = "ALWAYS";
    private boolean showCoverArtBackground = true;
    private String showCoverArtLists = "ALWAYS";
    private String showCoverArtPlaylist = "ALWAYS";
    private boolean useMSBresizer = true;
    private boolean globalSearch = false;
    private boolean dontGroupControls = false;

    private boolean albumSortByArtist = false;
    private String coverartResizeMode = "FIT_CENTER";
    /**
     * Stored as a string under lastPlaymode and parsed back as an int on load.
     */
    private int lastPlaymode = 0;

    private boolean playmodeShuffled = true;
    private boolean playOtherTracks = true;
    /**
     * Comma-separated server names, grown by addIgnoredServer and searched by isIgnoredServer.
     */
    private String ignoredServers = "";
    private String ignoredPlayers = "";
    /**
     * Read from a string key and parsed; a value that does not parse keeps the current number,
     * 1000 on first load.
     */
    private int searchIdleTimeout = 1000;
    private boolean loadBitmapsImmediately = false;
    private boolean autoPrefetchArtwork = false;
    /**
     * Filled from the showDefaultControls key by loadPreferences and written back as a string of 0
     * and 1 characters by setDefaultControl.
     */
    private boolean[] showDefaultControls = AppSettings.defaultControls;

    /**
     * Milliseconds value kept as a string in the store and parsed with Long.parseLong on load.
     */
    private long lastUpdateCheck = 0L;
    private int savedVolume = -1;
    private boolean pendingUpdate = false;
    /**
     * menuCacheDir and cachedImagesDir hang below this folder, so all three follow this path.
     */
    private File cacheDir = new File(Environment.getExternalStorageDirectory(), ".squeezecommander/cache");
    private File menuCacheDir = new File(cacheDir, "menuCache");
    private File cachedImagesDir = new File(cacheDir, "cachedImages");
    /**
     * The constructor replaces this with the Context cache directory once loadPreferences has
     * finished.
     */
    private File internalCacheDir = new File("/");
    private File databasesDir;

    public Bitmap defaultCover = null;
    public Bitmap downloadingCover = null;
    public Bitmap arrowRight = null;

    /**
     * Starts at -1 and is held only in memory; setSelectedTab never writes it to the store.
     */
    private int selectedTab = -1;

    private boolean ready = false;
    private boolean initialized = true;
    /**
     * Set to true as the first step of every loadPreferences call.
     */
    private boolean loaded = false;

    /**
     * A synchronized list guards single calls only, so every loop over it in this class first
     * locks the list itself; callers iterating the list from getAdditionalServers must do the
     * same.
     */
    private List additionalServers = Collections.synchronizedList(new ArrayList());
    private List pendingServers = Collections.synchronizedList(new ArrayList());
    private Map imageCache = Collections.synchronizedMap(new HashMap());
    private List recentServers = Collections.synchronizedList(new ArrayList());

    /**
     * Starts as "invalid" and changes only through setCoverUrl; it is never read from or written
     * to the store.
     */
    private String coverUrl = "invalid";
    private AtomicBoolean busy = new AtomicBoolean(false);
    /**
     * Feeds the "ONWIFI" case of the three cover-art checks; it lives only in memory.
     */
    private boolean onWifi = false;
    private boolean showBetaFeatures = false;

    /**
     * Display density from the constructor, for example 2.0 on a screen with twice the base pixel
     * density.
     */
    private float density = 0f;
    /**
     * Keys are host and port joined by a colon, the same form applyCredentials and putCredentials
     * build; values are Credentials entries holding user and password.
     */
    private final HashMap credentials = new HashMap();
    /**
     * Keyed by the ServerModel label on save and apply, and by the serverIpWithPort key on load.
     */
    private final HashMap wolSettings = new HashMap();
    /**
     * Maps a menu key to an Integer weight; getters and setters lock the map before use.
     */
    private final HashMap menuWeights = new HashMap();

    /**
     * This map and the two below are keyed by player id and player key joined with a bar, for
     * example "p1|k", and are held only in memory.
     */
    private final HashMap volumes = new HashMap();
    private final HashMap syncMasters = new HashMap();
    private final HashMap syncGroupIds = new HashMap();

    /**
     * Runs loadPreferences before anything else, then derives sizes from the display metrics and
     * decodes the three bundled bitmaps once for shared use.
     */
    protected AppSettings(Context context) {
        this.loadPreferences(context);
        Resources resources = context.getResources();
        this.density = resources.getDisplayMetrics().density;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so at density 2.0 the 50 units give 100 pixels
        // and 125 give 250; the cast drops any fraction.
        smallCoverSize = (int) TypedValue.applyDimension(1, 50.0f, resources.getDisplayMetrics());
        largeCoverSize = (int) TypedValue.applyDimension(1, 125.0f, resources.getDisplayMetrics());
        // For a 1080 by 1920 display the result is 1080, whatever the current orientation.
        screenSize = Math.min(resources.getDisplayMetrics().widthPixels, resources.getDisplayMetrics().heightPixels);
        // Decoded from the same drawable that placeholderResId names, so list rows and this bitmap
        // show the same cover.
        this.defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.defaultcover50);
        this.downloadingCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.downloading50);
        this.arrowRight = BitmapFactory.decodeResource(context.getResources(), R.drawable.arrow_right);
        this.internalCacheDir = context.getCacheDir();
        // the folder the platform keeps this app's databases in
        this.databasesDir = context.getDatabasePath("any").getParentFile();
    }

    public final String getServerHost() {
        return this.serverHost;
    }

    /**
     * Stores the model's user and password under its host:port key, then rewrites the whole
     * credentials block in the store; a null model changes nothing.
     */
    public final void putCredentials(Context context, ServerModel serverModel) {
        if (serverModel != null) {
            // A model with host "nas" and port 9000 is stored under the key "nas:9000".
            this.credentials.put(serverModel.getHost() + ":" + serverModel.getPort(), new Credentials(this, serverModel.getUserName(), serverModel.getPassword()));
            this.saveCredentials(context);
        }
    }

    public final int getServerPort() {
        return this.serverPort;
    }

    public final String getServerUser() {
        return this.serverUser;
    }

    public final String getServerPassword() {
        return this.serverPassword;
    }

    public final boolean isCacheInRam() {
        return this.cacheInRam;
    }

    public final boolean isCachePersistent() {
        return this.cachePersistent;
    }

    public final boolean isEnableWifiOnStartup() {
        return this.enableWifiOnStartup;
    }

    /**
     * True only when both flags are set, so turning wifi off on exit needs the startup option as
     * well; with disableWifiOnExit alone it returns false.
     */
    public final boolean shouldDisableWifiOnExit() {
        return this.disableWifiOnExit && this.enableWifiOnStartup;
    }

    public final boolean isNeverSendCrashReports() {
        return this.neverSendCrashReports;
    }

    /**
     * Only ever sets the flag to true; there is no matching method here that clears it.
     */
    public final void setNeverSendCrashReports(Context context) {
        this.neverSendCrashReports = true;
        putBoolean(context, "neverSendCrashReports", true);
    }

    public final void setCrashReportEmail(Context context, String email) {
        this.crashReportEmail = email;
        putString(context, "crashReportEmail", email);
    }

    public final String getPlayerId() {
        return this.playerId;
    }

    /**
     * A null player stores a null id; otherwise the model's player id becomes both the field and
     * the playerId key.
     */
    public final void setPlayerId(Context context, PlayerModel playerModel) {
        if (playerModel == null) {
            this.savePlayerId(context, (String) null);
        } else {
            this.savePlayerId(context, playerModel.getPlayerId());
        }
    }

    private void savePlayerId(Context context, String id) {
        this.playerId = id;
        putString(context, "playerId", id);
    }

    /**
     * Uses putInt so the value is stored as a string, the form loadPreferences expects when it
     * parses autoMutePercent.
     */
    public final void setAutoMutePercent(Context context, int percent) {
        this.autoMutePercent = percent;
        putInt(context, "autoMutePercent", percent);
    }

    public final void setDownloadStorage(Context context, String storage) {
        this.downloadStorage = storage;
        putString(context, "downloadStorage", storage);
    }

    /**
     * Creates the folder and any missing parents on every call, so callers can write into the
     * returned folder at once.
     */
    public final File getCacheDir() {
        this.cacheDir.mkdirs();
        return this.cacheDir;
    }

    /**
     * Each listener gets its own subfolder named by its key; a null listener shares the folder
     * "default". The folder is created before it is returned.
     */
    public final File getMenuCacheDir(CometListener cometListener) {
        String dirName = cometListener != null ? cometListener.getKey() : "default";
        File file = new File(this.menuCacheDir, dirName);
        file.mkdirs();
        return file;
    }

    public final File getInternalCacheDir() {
        return this.internalCacheDir;
    }

    /**
     * Unlike getCacheDir, this returns the path without creating the folder.
     */
    public final File getCachedImagesDir() {
        return this.cachedImagesDir;
    }

    /**
     * Uses the server fields as they are at the first call; later changes reach the connector only
     * through setServer, which updates it in place.
     */
    public final SqueezeConnector getConnector() {
        if (this.connector == null) {
            this.connector = new SqueezeConnector(this.serverHost, this.serverPort, this.serverUser, this.serverPassword);
        }
        return this.connector;
    }

    /**
     * Each key is read in its own try block, so a missing, wrongly typed or unparsable value
     * leaves only that one field at its current value, the initializer default on a first load,
     * and the rest still load. Integer settings are read with getString and parsed, so a value
     * stored with putInt from SharedPreferences would throw on getString, be caught, and be
     * ignored.
     */
    public final void loadPreferences(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        this.loaded = true;
        try {
            this.forgetLastServer = sharedPreferences.getBoolean("forgetLastServer", false);
        } catch (Exception ex) {
        }
        // Runs only while no server is known, so a server chosen by setServer earlier in this
        // session is not replaced by a reload.
        if (this.lastServer == null) {
            String host = null;
            try {
                host = sharedPreferences.getString("serverIp", "0.0.0.0");
            } catch (Exception ex) {
            }
            String name = null;
            try {
                name = sharedPreferences.getString("serverName", "not configured");
            } catch (Exception ex) {
            }
            // Stays 0 when the stored port is not a number; for example "abc" makes parseInt throw
            // and the server is built with port 0.
            int port = 0;
            try {
                port = Integer.parseInt(sharedPreferences.getString("httpPort", "9000"));
            } catch (Exception ex) {
            }
            try {
                this.playerId = sharedPreferences.getString("playerId", AppSettings.defaultPlayerId);
            } catch (Exception ex) {
            }
            if (!"0.0.0.0".equals(host)) {
                this.lastServer = new Server(host, name, port, (byte) 0);
                Log.d("Config", "LastServer found in pref: " + this.lastServer);
            }
        }
        // Read only while the in-memory list is empty; the count key tells how many indexed
        // entries to read, and stale slots beyond that count are never read.
        if (this.additionalServers.isEmpty()) {
            int serverCount = 0;
            try {
                serverCount = Integer.parseInt(sharedPreferences.getString("additionalServerNum", "0"));
            } catch (Exception ex) {
            }
            ArrayList storedServers = new ArrayList();
            for (int i = 0; i < serverCount; ++i) {
                String host = null;
                try {
                    host = sharedPreferences.getString("additionalServers." + i + "serverIp", "0.0.0.0");
                } catch (Exception ex) {
                }
                String name = null;
                try {
                    name = sharedPreferences.getString("additionalServers." + i + "serverName", "not configured");
                } catch (Exception ex) {
                }
                int port = 0;
                try {
                    port = Integer.parseInt(sharedPreferences.getString("additionalServers." + i + "httpPort", "9000"));
                } catch (Exception ex) {
                }
                if ("0.0.0.0".equals(host)) continue;
                storedServers.add(new Server(host, name, port, (byte) 0));
            }
            List servers = this.additionalServers;
            // When this block is reached with an empty list, the first loop finds nothing to
            // remove and the second adds every stored server; entries that equal an existing one
            // copy their name, user, password and MAC address onto it instead.
            synchronized (servers) {
                for (Server existing : (List<Server>) this.additionalServers) {
                    boolean found = false;
                    for (Server stored : (List<Server>) storedServers) {
                        if (!existing.equals(stored)) continue;
                        found = true;
                        break;
                    }
                    if (found) continue;
                    this.additionalServers.remove(existing);
                }
                for (Server stored : (List<Server>) storedServers) {
                    boolean found = false;
                    for (Server existing : (List<Server>) this.additionalServers) {
                        if (!stored.equals(existing)) continue;
                        existing.setName(stored.getName());
                        existing.setUsername(stored.getUsername());
                        existing.setPassword(stored.getPassword());
                        existing.setMacAddress(stored.getMacAddress());
                        found = true;
                        break;
                    }
                    if (found) continue;
                    this.additionalServers.add(stored);
                }
            }
        }
        // Read only while the map is empty; slots with any of key, user or password missing are
        // skipped, which also covers slots that saveCredentials never wrote.
        if (this.credentials.isEmpty()) {
            int credentialCount = 0;
            try {
                credentialCount = Integer.parseInt(sharedPreferences.getString("serverCredentialsNum", "0"));
            } catch (Exception ex) {
            }
            for (int i = 0; i < credentialCount; ++i) {
                String key = null;
                try {
                    key = sharedPreferences.getString("serverCredentials." + i + "serverIpWithPort", null);
                } catch (Exception ex) {
                }
                String user = null;
                try {
                    user = sharedPreferences.getString("serverCredentials." + i + "user", null);
                } catch (Exception ex) {
                }
                String password = null;
                try {
                    password = sharedPreferences.getString("serverCredentials." + i + "password", null);
                } catch (Exception ex) {
                }
                if (key == null || user == null || password == null) continue;
                this.credentials.put(key, new Credentials(this, user, password));
            }
        }
        if (this.wolSettings.isEmpty()) {
            int wolCount = 0;
            try {
                wolCount = Integer.parseInt(sharedPreferences.getString("serverWolNum", "0"));
            } catch (Exception ex) {
            }
            for (int i = 0; i < wolCount; ++i) {
                String key = null;
                try {
                    key = sharedPreferences.getString("serverWol." + i + "serverIpWithPort", null);
                } catch (Exception ex) {
                }
                String mac = null;
                try {
                    mac = sharedPreferences.getString("serverWol." + i + "mac", null);
                } catch (Exception ex) {
                }
                // 3483 is the fallback port both when the key is missing and when its value does
                // not parse.
                int wolPort = 3483;
                try {
                    wolPort = Integer.parseInt(sharedPreferences.getString("serverWol." + i + "wolPort", "3483"));
                } catch (Exception ex) {
                }
                boolean wolEnabled = false;
                try {
                    wolEnabled = sharedPreferences.getBoolean("serverWol." + i + "wolEnabled", false);
                } catch (Exception ex) {
                }
                boolean wolManual = false;
                try {
                    wolManual = sharedPreferences.getBoolean("serverWol." + i + "wolManual", false);
                } catch (Exception ex) {
                }
                // A slot with no key is skipped; a null MAC is kept as it is.
                if (key == null) continue;
                this.wolSettings.put(key, new WolSettings(this, mac, wolEnabled, wolManual, wolPort));
            }
        }
        // Weights load only while the map is empty, so weights set in this session survive a
        // reload.
        if (this.menuWeights.isEmpty()) {
            String weights = null;
            try {
                weights = sharedPreferences.getString("menuNodeWeights", null);
            } catch (Exception ex) {
            }
            this.parseMenuWeights(weights);
        }
        // From here on every plain setting is read again on each call, so a reload picks up values
        // another screen wrote to the store.
        try {
            this.cacheInRam = sharedPreferences.getBoolean("cacheInRam", true);
        } catch (Exception ex) {
        }
        try {
            this.cachePersistent = sharedPreferences.getBoolean("cachePersistent", true);
        } catch (Exception ex) {
        }
        try {
            this.enableWifiOnStartup = sharedPreferences.getBoolean("enableWifiOnStartup", false);
        } catch (Exception ex) {
        }
        try {
            this.disableWifiOnExit = sharedPreferences.getBoolean("disableWifiOnExit", false);
        } catch (Exception ex) {
        }
        try {
            this.ignoreWifiStatus = sharedPreferences.getBoolean("ignoreWifiStatus", false);
        } catch (Exception ex) {
        }
        try {
            this.showBetaFeatures = sharedPreferences.getBoolean("showBetaFeatures", false);
        } catch (Exception ex) {
        }
        try {
            this.neverSendCrashReports = sharedPreferences.getBoolean("neverSendCrashReports", false);
        } catch (Exception ex) {
        }
        try {
            this.crashReportEmail = sharedPreferences.getString("crashReportEmail", AppSettings.defaultCrashReportEmail);
        } catch (Exception ex) {
        }
        try {
            this.wakeLock = sharedPreferences.getBoolean("wakeLock", false);
        } catch (Exception ex) {
        }
        try {
            this.disableLockScreen = sharedPreferences.getBoolean("disableLockScreen", false);
        } catch (Exception ex) {
        }
        try {
            this.autoMuteMode = sharedPreferences.getString("autoMuteMode", "OFF");
        } catch (Exception ex) {
        }
        try {
            // Stored as a string, so "75" becomes 75; a value such as "75%" fails to parse and the
            // field keeps its current value.
            this.autoMutePercent = Integer.parseInt(sharedPreferences.getString("autoMutePercent", "50"));
        } catch (Exception ex) {
        }
        try {
            this.albumSortByArtist = sharedPreferences.getBoolean("albumSortByArtist", false);
        } catch (Exception ex) {
        }
        try {
            this.coverartResizeMode = sharedPreferences.getString("coverartResizeMode", "FIT_CENTER");
        } catch (Exception ex) {
        }
        try {
            this.notificationIcon = sharedPreferences.getBoolean("notificationIcon", true);
        } catch (Exception ex) {
        }
        try {
            this.useAnimations = sharedPreferences.getBoolean("useAnimations", true);
        } catch (Exception ex) {
        }
        try {
            this.downloadStorage = sharedPreferences.getString("downloadStorage", AppSettings.defaultDownloadStorage);
        } catch (Exception ex) {
        }
        try {
            this.downloadPath = sharedPreferences.getString("downloadPath", "/Music");
        } catch (Exception ex) {
        }
        try {
            this.downloadStructure = sharedPreferences.getString("downloadStructure", "ARTIST_ALBUM_TRACK");
        } catch (Exception ex) {
        }
        try {
            this.downloadFilenames = sharedPreferences.getString("downloadFilenames", "ORIGINAL_FILENAME");
        } catch (Exception ex) {
        }
        try {
            this.showCoverArtNowPlaying = sharedPreferences.getString("showCoverArtNowPlaying", "ALWAYS");
        } catch (Exception ex) {
        }
        try {
            this.showCoverArtBackground = sharedPreferences.getBoolean("showCoverArtBackground", true);
        } catch (Exception ex) {
        }
        try {
            this.showCoverArtLists = sharedPreferences.getString("showCoverArtLists", "ALWAYS");
        } catch (Exception ex) {
        }
        try {
            this.showCoverArtPlaylist = sharedPreferences.getString("showCoverArtPlaylist", "ALWAYS");
        } catch (Exception ex) {
        }
        try {
            this.useMSBresizer = sharedPreferences.getBoolean("useMSBresizer", true);
        } catch (Exception ex) {
        }
        try {
            this.globalSearch = sharedPreferences.getBoolean("globalSearch", false);
        } catch (Exception ex) {
        }
        try {
            this.dontGroupControls = sharedPreferences.getBoolean("dontGroupControls", false);
        } catch (Exception ex) {
        }
        try {
            this.transcodingEnabled = sharedPreferences.getBoolean("transcodingEnabled", false);
        } catch (Exception ex) {
        }
        try {
            this.transcodingType = sharedPreferences.getString("transcodingType", "mp3");
        } catch (Exception ex) {
        }
        try {
            this.wolAddress = sharedPreferences.getString("wolAddress", "255.255.255.255");
        } catch (Exception ex) {
        }
        try {
            this.transcodingSourceTypes = sharedPreferences.getString("transcodingSourceTypes", "flc,flac");
        } catch (Exception ex) {
        }
        try {
            this.transcodingBitrate = Integer.parseInt(sharedPreferences.getString("transcodingBitrate", "128"));
        } catch (Exception ex) {
        }
        try {
            this.transcodingQuality = Integer.parseInt(sharedPreferences.getString("transcodingQuality", "5"));
        } catch (Exception ex) {
        }
        try {
            this.lastUpdateCheck = Long.parseLong(sharedPreferences.getString("lastUpdateCheck", "0"));
        } catch (Exception ex) {
        }
        try {
            this.lastPlaymode = Integer.parseInt(sharedPreferences.getString("lastPlaymode", "0"));
        } catch (Exception ex) {
        }
        try {
            this.playmodeShuffled = sharedPreferences.getBoolean("playmodeShuffled", true);
        } catch (Exception ex) {
        }
        try {
            this.playOtherTracks = sharedPreferences.getBoolean("playOtherTracks", true);
        } catch (Exception ex) {
        }
        try {
            this.ignoredServers = sharedPreferences.getString("ignoredServers", "");
        } catch (Exception ex) {
        }
        try {
            this.ignoredPlayers = sharedPreferences.getString("ignoredPlayers", "");
        } catch (Exception ex) {
        }
        try {
            this.searchIdleTimeout = Integer.parseInt(sharedPreferences.getString("searchIdleTimeout", "1000"));
        } catch (Exception ex) {
        }
        try {
            this.loadBitmapsImmediately = sharedPreferences.getBoolean("loadBitmapsImmediately", false);
        } catch (Exception ex) {
        }
        try {
            this.autoPrefetchArtwork = sharedPreferences.getBoolean("autoPrefetchArtwork", false);
        } catch (Exception ex) {
        }
        try {
            // The default "01000000" turns on index 1 only. A stored string shorter than the array
            // makes charAt throw; the indices before that point keep their new values and the rest
            // stay as they were.
            String controls = sharedPreferences.getString("showDefaultControls", "01000000");
            for (int i = 0; i < this.showDefaultControls.length; ++i) {
                this.showDefaultControls[i] = '1' == controls.charAt(i);
            }
        } catch (Exception ex) {
        }
        try {
            // "n/a" is the value returned when no uuid key exists yet, so it marks the first run.
            this.uuid = sharedPreferences.getString("uuid", "n/a");
            if ("n/a".equals(this.uuid)) {
                // A random UUID has 36 characters, four of them hyphens, so the stored id is 32
                // hexadecimal characters.
                this.uuid = UUID.randomUUID().toString().replace("-", "");
                Log.d("Config", "New UUID generated: " + this.uuid);
                putString(context, "uuid", this.uuid);
            } else {
                Log.d("Config", "Using existing UUID: " + this.uuid);
            }
        } catch (Exception ex) {
        }

    }

    // Format: "key:weight#key:weight#..."
    private void parseMenuWeights(String weights) {
        // Null or empty input leaves the map unchanged. Entries go into the map directly without
        // taking its lock, so this is meant for the load path.
        if (weights != null && weights.length() > 0) {
            String[] entries = weights.split("#");
            int count = entries.length;
            for (int i = 0; i < count; ++i) {
                String[] parts;
                int weight;
                String entry = entries[i];
                // Empty entries and entries that do not split into exactly two parts are skipped;
                // "a:3#c#d:1:2" keeps only a=3.
                if (entry == null || entry.length() <= 0 || (parts = entry.split(":")).length != 2)
                    continue;
                String key = parts[0];
                String value = parts[1];
                try {
                    // A non-numeric weight such as "b:x" is skipped through the catch, not stored
                    // as zero.
                    weight = Integer.parseInt(value);
                } catch (NumberFormatException numberFormatException) {
                    continue;
                }
                this.menuWeights.put(key, weight);
            }
        }
    }

    /**
     * Returns null when the key has no weight, so callers must handle a missing entry.
     */
    public final Integer getMenuWeight(String key) {
        Map map = this.menuWeights;
        synchronized (map) {
            return (Integer) this.menuWeights.get(key);
        }
    }

    /**
     * The put and the rewrite of the menuNodeWeights key run under one lock, so no other update on
     * the map can slip in between them.
     */
    public final void setMenuWeight(Context context, String key, int weight) {
        HashMap hashMap = this.menuWeights;
        synchronized (hashMap) {
            this.menuWeights.put(key, weight);
            this.saveMenuWeights(context);
        }
    }

    private void saveMenuWeights(Context context) {
        putString(context, "menuNodeWeights", this.serializeMenuWeights());
    }

    /**
     * Joins entries as key:weight with # between them, the format parseMenuWeights reads; HashMap
     * order is not defined, so the order of entries in the string can change between saves.
     */
    private String serializeMenuWeights() {
        StringBuilder stringBuilder = new StringBuilder();
        HashMap hashMap = this.menuWeights;
        synchronized (hashMap) {
            Iterator iterator = this.menuWeights.entrySet().iterator();
            while (iterator.hasNext()) {
                // The separator goes before every entry except the first, so one entry a=3 gives
                // "a:3" and two give "a:3#b:5" with no trailing #.
                if (stringBuilder.length() > 0) {
                    stringBuilder.append("#");
                }
                Map.Entry entry = (Map.Entry) iterator.next();
                String key = (String) entry.getKey();
                int weight = (Integer) entry.getValue();
                stringBuilder.append(key).append(":").append(weight);
            }
        }
        return stringBuilder.toString();
    }

    /**
     * Clearing stores an empty string, which parseMenuWeights treats as no weights on the next
     * load.
     */
    public final void clearMenuWeights(Context context) {
        HashMap hashMap = this.menuWeights;
        synchronized (hashMap) {
            this.menuWeights.clear();
            this.saveMenuWeights(context);
            // Runs while the lock is still held, after the empty weights are saved, so the refresh
            // sees no weights.
            SqueezeCommander.getRegistry().refreshAll();
        }
    }

    /**
     * A null model changes nothing. Only host, name and port are written to the store here; user
     * and password are kept in memory and are saved separately through putCredentials.
     */
    public final void setServer(Context context, ServerModel serverModel) {
        if (serverModel != null) {
            this.serverHost = serverModel.getHost();
            this.serverName = serverModel.getDisplayName();
            this.serverPort = serverModel.getPort();
            this.serverUser = serverModel.getUserName();
            this.serverPassword = serverModel.getPassword();
            // A new Server built without credentials replaces any previous lastServer object.
            this.lastServer = new Server(serverModel.getHost(), serverModel.getDisplayName(), serverModel.getPort(), (byte) 0);
            // Updating the existing connector in place keeps the same object for everyone who
            // already holds it.
            if (this.connector != null) {
                this.connector.setHost(this.serverHost);
                this.connector.setUser(this.serverUser);
                this.connector.setPassword(this.serverPassword);
                this.connector.setPort(this.serverPort);
            } else {
                this.connector = new SqueezeConnector(this.serverHost, this.serverPort, this.serverUser, this.serverPassword);
            }
            putString(context, "serverIp", serverModel.getHost());
            putString(context, "serverName", serverModel.getDisplayName());
            putString(context, "httpPort", "" + serverModel.getPort());
        }
    }

    public final String getCrashReportEmail() {
        return this.crashReportEmail;
    }

    public final boolean isWakeLock() {
        return this.wakeLock;
    }

    /**
     * Each helper opens its own editor and calls commit, which writes to the store synchronously
     * before it returns.
     */
    private static void putString(Context context, String key, String value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    // Integers are stored as strings
    private static void putInt(Context context, String key, int value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, "" + value);
        editor.commit();
    }

    private static void putBoolean(Context context, String key, boolean value) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public final int getSelectedTab() {
        return this.selectedTab;
    }

    public final void setSelectedTab(int selectedTab) {
        this.selectedTab = selectedTab;
    }

    public final boolean isReady() {
        return this.ready;
    }

    public final void setReady(boolean ready) {
        this.ready = ready;
    }

    public final Server getLastServer() {
        return this.lastServer;
    }

    /**
     * Returns the live list, not a copy, so changes made by callers show here and are saved by the
     * next saveAdditionalServers call.
     */
    public final List<Server> getAdditionalServers() {
        return this.additionalServers;
    }

    /**
     * Looks the server up under the same host:port key as putCredentials; without a saved entry
     * the server's credentials are left as they are.
     */
    public final void applyCredentials(Server server) {
        if (server != null) {
            Credentials credentials = (Credentials) this.credentials.get(server.getHost() + ":" + server.getPort());
            if (credentials != null) {
                server.setUsername(credentials.user);
                server.setPassword(credentials.password);
            }
        }
    }

    /**
     * Empties the map and the stored block, then drops the active user and password and those of
     * lastServer, so no credentials remain in memory or in the store.
     */
    public final void clearCredentials(Context context) {
        this.credentials.clear();
        this.saveCredentials(context);
        this.serverUser = null;
        this.serverPassword = null;
        if (this.lastServer != null) {
            this.lastServer.setUsername(null);
            this.lastServer.setPassword(null);
        }
    }

    /**
     * Writes the map size as the count, then one indexed slot per complete entry. Entries with a
     * null user or password are skipped without advancing the index, so the stored slots stay
     * consecutive from 0.
     */
    private void saveCredentials(Context context) {
        int index = 0;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("serverCredentialsNum", "" + this.credentials.size());
        Iterator iterator = this.credentials.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Credentials credentials = (Credentials) this.credentials.get(key);
            if (credentials == null || credentials.user == null || credentials.password == null) continue;
            editor.putString("serverCredentials." + index + "serverIpWithPort", key);
            editor.putString("serverCredentials." + index + "user", credentials.user);
            editor.putString("serverCredentials." + index + "password", credentials.password);
            ++index;
        }
        editor.commit();
        Log.d("Config", "Saved serverCredsMap: " + index + " entries");
    }

    /**
     * Stores the model's settings under its label and then rewrites every wake-on-LAN slot from
     * the whole map, so the stored count always equals the map size at that moment.
     */
    public final void putWolSettings(Context context, ServerModel serverModel) {
        if (serverModel != null) {
            this.wolSettings.put(serverModel.getLabel(), new WolSettings(this, serverModel.getMacAddress(false), serverModel.isWakeOnLan(), serverModel.isWakeOnLanSent(), serverModel.getWolPort()));
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("serverWolNum", "" + this.wolSettings.size());
            int index = 0;
            Iterator iterator = this.wolSettings.keySet().iterator();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                WolSettings wolSettings = (WolSettings) this.wolSettings.get(key);
                if (wolSettings == null) continue;
                editor.putString("serverWol." + index + "serverIpWithPort", key);
                // The value of the field named name is written under the mac key, and
                // macAutoDetect under the wolManual key; loadPreferences reads both keys back in
                // the same positions.
                editor.putString("serverWol." + index + "mac", wolSettings.name);
                editor.putString("serverWol." + index + "wolPort", "" + wolSettings.port);
                editor.putBoolean("serverWol." + index + "wolEnabled", wolSettings.wakeOnLan);
                editor.putBoolean("serverWol." + index + "wolManual", wolSettings.macAutoDetect);
                ++index;
            }
            editor.commit();
            Log.d("Config", "Saved serverWolSettingsMap: " + index + " entries");
        }
    }

    /**
     * Copies the stored settings back onto the model when its label has an entry; otherwise the
     * model is left unchanged.
     */
    public final void applyWolSettings(ServerModel serverModel) {
        if (serverModel != null) {
            WolSettings wolSettings = (WolSettings) this.wolSettings.get(serverModel.getLabel());
            if (wolSettings != null) {
                serverModel.setMacAddress(wolSettings.name);
                serverModel.setWolPort(wolSettings.port);
                serverModel.setWakeOnLan(wolSettings.wakeOnLan);
                serverModel.setWakeOnLanSent(wolSettings.macAutoDetect);
            }
        }
    }

    /**
     * Rewrites the count and slots 0 to size minus 1 under the list lock; slots left over from a
     * longer earlier list stay in the store but lie beyond the count, so the loader ignores them.
     */
    public final void saveAdditionalServers(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        List list = this.additionalServers;
        synchronized (list) {
            editor.putString("additionalServerNum", "" + this.additionalServers.size());
            for (int i = 0; i < this.additionalServers.size(); ++i) {
                Server server = (Server) this.additionalServers.get(i);
                editor.putString("additionalServers." + i + "serverIp", server.getHost());
                editor.putString("additionalServers." + i + "serverName", server.getName());
                editor.putString("additionalServers." + i + "httpPort", "" + server.getPort());
            }
            editor.commit();
        }
    }

    public final String getCoverUrl() {
        return this.coverUrl;
    }

    public final void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    public final boolean isOnWifi() {
        return this.onWifi;
    }

    public final void setOnWifi(boolean onWifi) {
        this.onWifi = onWifi;
    }

    /**
     * Any value of the BETA_VERSION string other than "0" marks a beta build.
     */
    public static boolean isBetaVersion() {
        return !"0".equals(Strings.getString(R.string.BETA_VERSION));
    }

    /** The setting that lets FlatMenu show the trace menu item. */
    public final boolean isTraceEnabled() {
        return this.showBetaFeatures;
    }

    public final boolean isPendingUpdate() {
        return this.pendingUpdate;
    }

    public final void setPendingUpdate(boolean pendingUpdate) {
        this.pendingUpdate = pendingUpdate;
    }

    public final int getSavedVolume() {
        return this.savedVolume;
    }

    public final void setSavedVolume(int savedVolume) {
        this.savedVolume = savedVolume;
    }

    /**
     * Compares with "MUTE" exactly, so a lower-case stored value does not match.
     */
    public final boolean isMuteMode() {
        return "MUTE".equals(this.autoMuteMode);
    }

    public final boolean isPauseMode() {
        return "PAUSE".equals(this.autoMuteMode);
    }

    public final int getAutoMutePercent() {
        return this.autoMutePercent;
    }

    /**
     * valueOf maps the stored name, "FIT_CENTER" unless changed, to the ScaleType constant of the
     * same name.
     */
    public final ImageView.ScaleType getCoverArtScaleType() {
        ImageView.ScaleType scaleType = ImageView.ScaleType.valueOf(this.coverartResizeMode);
        if (scaleType == null) {
            scaleType = ImageView.ScaleType.valueOf("FIT_CENTER");
        }
        return scaleType;
    }

    public final String getDownloadStorage() {
        return this.downloadStorage;
    }

    public final String getDownloadPath() {
        return this.downloadPath;
    }

    /**
     * Both structure checks test for a substring, so a value such as "ALBUM_TRACK" gives true here
     * only for the album check.
     */
    public final boolean isDownloadStructureArtist() {
        return this.downloadStructure.contains("ARTIST");
    }

    public final boolean isDownloadStructureAlbum() {
        return this.downloadStructure.contains("ALBUM");
    }

    /**
     * A value such as "NUM_ARTIST" would make both the number and artist checks true while
     * isOriginalFilename stays false.
     */
    public final boolean isDownloadFilenamesNum() {
        return this.downloadFilenames.contains("NUM");
    }

    public final boolean isDownloadFilenamesArtist() {
        return this.downloadFilenames.contains("ARTIST");
    }

    public final boolean isDownloadFilenamesAlbum() {
        return this.downloadFilenames.contains("ALBUM");
    }

    public final boolean isOriginalFilename() {
        return this.downloadFilenames.equals("ORIGINAL_FILENAME");
    }

    /**
     * With "ONWIFI" the result follows onWifi at each call, so it changes as soon as setOnWifi
     * does; && binds tighter than ||, so "ALWAYS" is true without looking at onWifi.
     */
    public final boolean isShowCoverArtNowPlaying() {
        return this.showCoverArtNowPlaying.equals("ALWAYS") || this.showCoverArtNowPlaying.equals("ONWIFI") && this.onWifi;
    }

    public final boolean isShowCoverArtLists() {
        return this.showCoverArtLists.equals("ALWAYS") || this.showCoverArtLists.equals("ONWIFI") && this.onWifi;
    }

    public final boolean isShowCoverArtPlaylist() {
        return this.showCoverArtPlaylist.equals("ALWAYS") || this.showCoverArtPlaylist.equals("ONWIFI") && this.onWifi;
    }

    public final boolean isNotificationIcon() {
        return this.notificationIcon;
    }

    public final boolean isUseAnimations() {
        return this.useAnimations;
    }

    public final boolean isUseMsbResizer() {
        return this.useMSBresizer;
    }

    public final void setLastUpdateCheck(Context context, long timestamp) {
        this.lastUpdateCheck = timestamp;
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("lastUpdateCheck", "" + timestamp);
        editor.commit();
    }

    public final long getLastUpdateCheck() {
        return this.lastUpdateCheck;
    }

    /**
     * The ternary applies to the whole && chain: with transcoding on, a non-null model and
     * non-null server info the result is the version check; in every other case it is false.
     */
    public final boolean isTranscodingEnabledFor(ServerModel serverModel) {
        return this.transcodingEnabled && serverModel != null && serverModel.getServerInfo() != null ? serverModel.getServerInfo().isVersion76OrNewer() : false;
    }

    /**
     * With the defaults and transcoding on this yields ".mp3?bitrate=128&quality=5"; with
     * transcoding off it is the empty string.
     */
    public final String getTranscodingParams() {
        return this.transcodingEnabled ? "." + this.transcodingType + "?bitrate=" + this.transcodingBitrate + "&quality=" + this.transcodingQuality : "";
    }

    public final String getWolAddress() {
        return this.wolAddress;
    }

    public final String getTranscodingType() {
        return this.transcodingType;
    }

    public final boolean isTranscodingSourceType(String type) {
        if (type != null) {
            // The pattern swallows spaces around each comma, so "flc , flac" splits into "flc" and
            // "flac"; a null type is never a source type.
            String[] sourceTypes = this.transcodingSourceTypes.split(" *, *");
            for (String sourceType : sourceTypes) {
                if (type.equalsIgnoreCase(sourceType)) {
                    return true;
                }
            }
            return false;
        }
        return false;
    }

    public final String getUuid() {
        return this.uuid;
    }

    public final boolean isPlayOtherTracks() {
        return this.playOtherTracks;
    }

    public final int getLastPlaymode() {
        return this.lastPlaymode;
    }

    /**
     * Writes the store before the field; a failure in the write leaves the old value in memory.
     */
    public final void setLastPlaymode(Context context, int playmode) {
        AppSettings.putInt(context, "lastPlaymode", playmode);
        this.lastPlaymode = playmode;
    }

    public final boolean isPlaymodeShuffled() {
        return this.playmodeShuffled;
    }

    public final void setPlaymodeShuffled(Context context, boolean shuffled) {
        AppSettings.putBoolean(context, "playmodeShuffled", shuffled);
        this.playmodeShuffled = shuffled;
    }

    public final boolean isDisableLockScreen() {
        return this.disableLockScreen;
    }

    /**
     * Removes every entry with the same host and port, not only the first, using the iterator so
     * the list is not changed under a running loop; the store is rewritten only if something was
     * removed.
     */
    public final void removeAdditionalServer(Context context, ServerModel serverModel) {
        if (serverModel != null) {
            List list = this.additionalServers;
            synchronized (list) {
                boolean removed = false;
                Iterator iterator = this.additionalServers.iterator();
                while (iterator.hasNext()) {
                    Server server = (Server) iterator.next();
                    if (server == null || !NetworkUtils.equalsNullSafe(server.getHost(), serverModel.getHost()) || server.getPort() != serverModel.getPort()) continue;
                    iterator.remove();
                    removed = true;
                }
                if (removed) {
                    this.saveAdditionalServers(context);
                }
            }
        }
    }

    /**
     * The model must not be null, since its host and port are read at once. A server with the same
     * host and port already in the list stops the add and the save.
     */
    public final void addAdditionalServer(Context context, ServerModel serverModel) {
        List list = this.additionalServers;
        synchronized (list) {
            boolean found = false;
            for (Server server : (List<Server>) this.additionalServers) {
                // && binds tighter than ||, so found turns true on the first match and stays true
                // for the rest of the loop.
                found = server != null && NetworkUtils.equalsNullSafe(server.getHost(), serverModel.getHost()) && server.getPort() == serverModel.getPort() || found;
            }
            if (!found) {
                this.additionalServers.add(new Server(serverModel.getHost(), serverModel.getDisplayName(), serverModel.getPort(), (byte) 0));
                this.saveAdditionalServers(context);
            }
        }
    }

    public final void setGlobalSearch(Context context, boolean enabled) {
        this.globalSearch = enabled;
        AppSettings.putBoolean(context, "globalSearch", enabled);
    }

    public final boolean isGlobalSearch() {
        return this.globalSearch;
    }

    public final boolean isDontGroupControls() {
        return this.dontGroupControls;
    }

    /**
     * A null name counts as ignored. Entries are compared without trimming, and an empty list
     * splits into one empty entry, so "" counts as ignored while "a, b" does not match "b".
     */
    public final boolean isIgnoredServer(String server) {
        if (server != null) {
            String[] ignored = this.ignoredServers.split(",");
            for (String entry : ignored) {
                if (server.equals(entry)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    /**
     * The first name becomes the whole list, later ones are appended after a comma: adding "a" to
     * "" gives "a", then adding "b" gives "a,b". Null and names already listed change nothing.
     */
    public final void addIgnoredServer(Context context, String server) {
        String blacklist = server;
        if (server != null && !this.isIgnoredServer(server)) {
            if (this.ignoredServers != null && this.ignoredServers.length() > 0) {
                Log.d("Config", "Added server to blacklist: " + server);
                blacklist = this.ignoredServers + "," + server;
            }
            this.ignoredServers = blacklist;
            AppSettings.putString(context, "ignoredServers", blacklist);
            Log.d("Config", "Set IgnoredServer blacklist to: " + blacklist);
        }
    }

    /**
     * Unlike isIgnoredServer, each entry is trimmed before comparing, so "a, b" matches the player
     * "b"; a null player counts as ignored.
     */
    public final boolean isIgnoredPlayer(String player) {
        if (player != null) {
            String[] ignored = this.ignoredPlayers.split(",");
            for (String entry : ignored) {
                if (player.equals(entry.trim())) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    public final File getDatabasesDir() {
        return this.databasesDir;
    }

    public final boolean isForgetLastServer() {
        return this.forgetLastServer;
    }

    public final int getSearchIdleTimeout() {
        return this.searchIdleTimeout;
    }

    /**
     * Keeps the model's current volume in memory only, under the player id and key joined with a
     * bar; a later store for the same key replaces it.
     */
    public final void storeVolume(PlayerModel playerModel) {
        if (playerModel != null) {
            String key = playerModel.getPlayerId() + "|" + playerModel.getKey();
            HashMap hashMap = this.volumes;
            synchronized (hashMap) {
                this.volumes.put(key, playerModel.getVolume());
            }
        }
    }

    /**
     * Returns 0 both for a null model and for a player with no stored volume, so the two cases
     * look the same to callers.
     */
    public final int getStoredVolume(PlayerModel playerModel) {
        if (playerModel == null) {
            return 0;
        }
        String key = playerModel.getPlayerId() + "|" + playerModel.getKey();
        Integer volume;
        synchronized (this.volumes) {
            volume = (Integer) this.volumes.get(key);
        }
        return volume == null ? 0 : volume;
    }

    public final void storeSyncMaster(PlayerModel playerModel) {
        if (playerModel != null) {
            String key = playerModel.getPlayerId() + "|" + playerModel.getKey();
            HashMap hashMap = this.syncMasters;
            synchronized (hashMap) {
                this.syncMasters.put(key, playerModel.getSyncMaster());
            }
        }
    }

    /**
     * Returns null when the model is null or nothing was stored for its key.
     */
    public final String getStoredSyncMaster(PlayerModel playerModel) {
        if (playerModel == null) {
            return null;
        }
        String key = playerModel.getPlayerId() + "|" + playerModel.getKey();
        HashMap hashMap = this.syncMasters;
        synchronized (hashMap) {
            return (String) this.syncMasters.get(key);
        }
    }

    /**
     * Saved under the same player id and key form as volumes and sync masters, so the three maps
     * share one key per player.
     */
    public final void storeSyncGroupIds(PlayerModel playerModel) {
        if (playerModel != null) {
            String key = playerModel.getPlayerId() + "|" + playerModel.getKey();
            HashMap hashMap = this.syncGroupIds;
            synchronized (hashMap) {
                this.syncGroupIds.put(key, playerModel.getSyncGroupIds());
            }
        }
    }

    public final String getStoredSyncGroupIds(PlayerModel playerModel) {
        if (playerModel == null) {
            return null;
        }
        String key = playerModel.getPlayerId() + "|" + playerModel.getKey();
        HashMap hashMap = this.syncGroupIds;
        synchronized (hashMap) {
            return (String) this.syncGroupIds.get(key);
        }
    }

    public final boolean isLoadBitmapsImmediately() {
        return this.loadBitmapsImmediately;
    }

    public final boolean isAutoPrefetchArtwork() {
        return this.autoPrefetchArtwork;
    }

    /**
     * Indices outside the array return false instead of throwing.
     */
    public final boolean isDefaultControl(int index) {
        if (index < this.showDefaultControls.length && index >= 0) {
            return this.showDefaultControls[index];
        }
        return false;
    }

    /**
     * Does nothing for an index out of range or an unchanged value. Otherwise the whole array is
     * written again as one character per flag, for example on, on, then six off give "11000000",
     * the format loadPreferences parses.
     */
    public final void setDefaultControl(Context context, int index, boolean shown) {
        if (index < this.showDefaultControls.length && index >= 0 && this.showDefaultControls[index] != shown) {
            this.showDefaultControls[index] = shown;
            StringBuilder stringBuilder = new StringBuilder();
            for (boolean control : this.showDefaultControls) {
                stringBuilder.append(control ? "1" : "0");
            }
            AppSettings.putString(context, "showDefaultControls", stringBuilder.toString());
        }
    }

    public final boolean isIgnoreWifiStatus() {
        return this.ignoreWifiStatus;
    }
}
