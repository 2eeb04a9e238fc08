/*
 * Opens SqueezePreferences while the app runs and checks that each setting listed in KEYS exists.
 * It then triggers the actions behind some entries and checks their effect. Click entries are
 * fired by calling their listeners directly. Checkbox-style entries are changed by writing shared
 * preferences, which the app reacts to. The cache-clearing service is run by hand from the intent
 * the screen started. The steps share the screen, the AppSettings instance and the server's data,
 * so their order matters: the covers cached by the prefetch step exist when the cache is cleared.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.preference.Preference;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.settings.SqueezePreferences;

/** The settings screen: every setting the app reads, and the actions behind its entries. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    /**
     * Every key here must be found on the screen, or the loop below fails with the key as its
     * message.
     */
    static final String[] KEYS = {"forgetLastServer", "cacheInRam", "cachePersistent", "enableWifiOnStartup",
            "disableWifiOnExit", "ignoreWifiStatus", "showBetaFeatures", "neverSendCrashReports", "crashReportEmail",
            "wakeLock", "disableLockScreen", "autoMuteMode", "autoMutePercent", "albumSortByArtist", "coverartResizeMode",
            "notificationIcon", "useAnimations", "downloadStorage", "downloadPath", "downloadStructure", "downloadFilenames",
            "showCoverArtNowPlaying", "showCoverArtBackground", "showCoverArtLists", "showCoverArtPlaylist", "useMSBresizer",
            "globalSearch", "dontGroupControls", "transcodingEnabled", "transcodingType", "transcodingSourceTypes",
            "transcodingBitrate", "transcodingQuality", "playOtherTracks", "ignoredServers", "ignoredPlayers",
            "searchIdleTimeout", "loadBitmapsImmediately", "autoPrefetchArtwork", "clearCache", "additionalServers.",
            "forgetCredentials", "forgetMenuOrder", "wolAddress"};

    private static void click(SqueezePreferences prefs, String key) {
        // The preference must have a click listener set; otherwise the next line throws
        // NullPointerException.
        Preference preference = prefs.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** The covers cached at the size of a list row. */
    private static int smallCovers(java.io.File dir) {
        int count = 0;
        for (java.io.File f : dir.listFiles() == null ? new java.io.File[0] : dir.listFiles()) {
            count += f.isDirectory() ? smallCovers(f) : f.getName().endsWith("," + AppSettings.smallCoverSize) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void settingsScreenOffersEverySettingAndItsActions() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            // setup takes the screen through create, start and resume, so its preferences are
            // built before the lookups.
            ActivityController<SqueezePreferences> screen = Robolectric.buildActivity(SqueezePreferences.class).setup();
            SqueezePreferences prefs = screen.get();
            for (String key : KEYS) {
                assertNotNull(key, prefs.findPreference(key));
            }
            AppSettings settings = SqueezeCommander.getSettings();

            settings.setMenuWeight(prefs, "myMusicAlbums", 3);
            click(prefs, "forgetMenuOrder");
            // Forgetting the menu order removes the stored weight altogether, so the lookup gives
            // null rather than a default.
            assertNull(settings.getMenuWeight("myMusicAlbums"));
            // the home menu comes back from the server
            LibraryScreens library = LibraryScreens.open(host);
            assertTrue("home items " + library.shown(), host.runUntil(() -> library.shows("Albums"), 10000));
            library.close();

            click(prefs, "autoMutePercent");
            AlertDialog percent = (AlertDialog) ShadowDialog.getLatestDialog();
            ViewGroup picker = (ViewGroup) percent.findViewById(R.id.percent);
            // The third choice of the percent picker stores 51 once the dialog is confirmed.
            picker.getChildAt(2).performClick();
            percent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            assertEquals(51, settings.getAutoMutePercent());

            String storage = settings.getDownloadStorage();
            click(prefs, "downloadStorage");
            AlertDialog storages = (AlertDialog) ShadowDialog.getLatestDialog();
            // Choosing the second storage fails with a toast, and the earlier storage stays.
            storages.getListView().performItemClick(null, 1, 1);
            assertEquals("Unable to write to /emmc", ShadowToast.getTextOfLatestToast());
            assertEquals(storage, settings.getDownloadStorage());

            // the notification icon setting takes the ongoing notification away, and back
            android.app.NotificationManager notifications = (android.app.NotificationManager) prefs.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // commit writes at once, so the app sees the change before host.run lets it react.
            // Notification id 0 is the ongoing notification.
            android.preference.PreferenceManager.getDefaultSharedPreferences(prefs).edit().putBoolean("notificationIcon", false).commit();
            host.run(200);
            assertNull(org.robolectric.Shadows.shadowOf(notifications).getNotification(0));
            android.preference.PreferenceManager.getDefaultSharedPreferences(prefs).edit().putBoolean("notificationIcon", true).commit();
            host.run(200);
            assertNotNull(org.robolectric.Shadows.shadowOf(notifications).getNotification(0));

            // turning artwork prefetch on offers to fetch now; yes fills the image cache with the four covers
            android.preference.PreferenceManager.getDefaultSharedPreferences(prefs).edit().putBoolean("autoPrefetchArtwork", true).commit();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The cache folder for a server is named host,port, here the server the app is
            // connected to.
            java.io.File covers = new java.io.File(settings.getCachedImagesDir(), "127.0.0.1,9000");
            // Four small covers means the prefetch fetched each cover of the server's library
            // once.
            assertTrue("covers", host.runUntil(() -> smallCovers(covers) == 4, 10000));

            // clear cache: the service the dialog starts empties the cache folder and the databases
            java.io.File cached = new java.io.File(settings.getCacheDir(), "marker.jpg");
            cached.getParentFile().mkdirs();
            cached.createNewFile();
            assertTrue("the app's databases", new java.io.File(settings.getDatabasesDir(), "127.0.0.1,9000").exists());
            // A database for a host the app does not know. The clear step must delete it while
            // keeping the connected server's database loadable.
            java.io.File oldServerDb = new java.io.File(settings.getDatabasesDir(), "oldhost,9000");
            oldServerDb.getParentFile().mkdirs();
            oldServerDb.createNewFile();
            click(prefs, "clearCache");
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            android.content.Intent started;
            // Robolectric only records started services, so the loop skips any others until it
            // reaches ClearCacheService. That service is then created and its intent handled here.
            do {
                started = org.robolectric.Shadows.shadowOf(prefs).getNextStartedService();
            } while (!started.getComponent().getClassName().endsWith("ClearCacheService"));
            Robolectric.buildIntentService(de.lanvovik.android.squeezecommander.util.Helper.ClearCacheService.class, started)
                    .create().handleIntent();
            org.junit.Assert.assertFalse(cached.exists());
            // the database of a server the app no longer knows goes; the connected one's loads again
            org.junit.Assert.assertFalse(oldServerDb.exists());
            // After the databases are cleared, the connected server's album library fills again to
            // its four albums.
            assertTrue("reloaded", host.runUntil(() -> SqueezeCommander.getCurrentServer().getAlbumLibrary().getCount() == 4, 10000));
            screen.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
