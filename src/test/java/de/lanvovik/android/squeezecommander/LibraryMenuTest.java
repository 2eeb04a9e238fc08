/*
 * Follows one connection from the app to the test host's server through the library cache's life:
 * the first fill, a reload after the server's totals change, a reload when the stored table
 * disagrees at connect, and the progress notification of those loads. The same connection's player
 * menu then opens the library screens, whose options menu is rebuilt after the beta preference
 * changes. Each step depends on the one before it, since the album counts of 4, 3 and 3 follow
 * from the server edit and then the table edit.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;


import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * On connect the library cache fills, and loads again when the server's totals after a rescan, or its count at a
 * connect, differ from it; the music library opens from MainActivity's menu with the
 * server's home menu, and its menu switches method tracing when the beta features are on.
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryMenuTest {

    @Test
    public void homeMenuComesFromTheServer() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            // on connect the library cache fills its tables from the server's pages
            ServerModel server = SqueezeCommander.getCurrentServer();
            assertTrue(host.runUntil(() -> server.getAlbumLibrary().getCount() == 4
                    && server.getArtistLibrary().getCount() == 3 && server.getGenreLibrary().getCount() == 3, 10000));

            // after a rescan the server's status gives other totals, and the cache loads again
            synchronized (host.server.library) {
                host.server.library.albums.remove(4);
            }
            // The push sends the changed status that makes the cache reload.
            host.server.push();
            assertTrue("re-sync", host.runUntil(() -> server.getAlbumLibrary().getCount() == 3, 10000));

            // when the album table holds other than the server's count at the next connect, it loads again
            server.disconnect();
            android.database.sqlite.SQLiteDatabase stored = android.database.sqlite.SQLiteDatabase.openDatabase(
                    host.service.getDatabasePath("127.0.0.1,9000").getPath(), null, 0);
            // With the server at 3 albums, deleting one stored row leaves 2; that mismatch
            // triggers the reload back to 3.
            stored.execSQL("delete from albums where rowid = (select min(rowid) from albums)");
            stored.close();
            server.connectNow();
            assertTrue("re-sync on connect", host.runUntil(() -> server.getAlbumLibrary() != null && server.getAlbumLibrary().getCount() == 3, 10000));

            // the loads' progress notification counts what is left and goes when they end
            android.app.NotificationManager notifications = (android.app.NotificationManager) host.service.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
            // Notification 1 is the loads' progress notification; once it is gone, every load has
            // ended.
            assertTrue("loads end", host.runUntil(() -> Shadows.shadowOf(notifications).getNotification(1) == null, 10000));
            android.database.sqlite.SQLiteDatabase db = android.database.sqlite.SQLiteDatabase.create(null);
            host.service.startDbSync(db, "albums", 1, 4);
            // With 1 and 4 passed, the text counts 4 - 1 = 3 left.
            assertEquals("Caching library data (3 left)", Shadows.shadowOf(notifications).getNotification(1).extras.getCharSequence("android.text").toString());
            host.service.finishDbSync(db, "albums");
            org.junit.Assert.assertNull(Shadows.shadowOf(notifications).getNotification(1));

            // the library opens once the reconnected player has its menu again
            assertTrue("menu", host.runUntil(() -> SqueezeCommander.getCurrentPlayer() != null && SqueezeCommander.getCurrentPlayer().hasMenuItems(), 10000));
            LibraryScreens library = LibraryScreens.open(host);
            ActivityController<FlatMenu> flat = library.flat;
            host.runUntil(() -> library.shows("Artists"), 10000);
            String home = library.shown();
            assertTrue(home, home.contains("Artists") && home.contains("Settings"));

            // with the beta features on, the last menu item switches method tracing on and off
            android.preference.PreferenceManager.getDefaultSharedPreferences(flat.get()).edit().putBoolean("showBetaFeatures", true).commit();
            // Reloaded so the app's settings see the flag just written.
            SqueezeCommander.getSettings().loadPreferences(flat.get());
            org.robolectric.fakes.RoboMenu options = new org.robolectric.fakes.RoboMenu(flat.get());
            // A fresh RoboMenu is created and then prepared, so the trace item's visibility is
            // computed from the new flag.
            flat.get().onCreateOptionsMenu(options);
            flat.get().onPrepareOptionsMenu(options);
            assertTrue(options.getItem(options.size() - 1).isVisible());
            Shadows.shadowOf(flat.get()).clickMenuItem(R.id.menu_trace);
            assertEquals("Starting Trace", ShadowToast.getTextOfLatestToast());
            // The same item toggles, so the second click stops the trace.
            Shadows.shadowOf(flat.get()).clickMenuItem(R.id.menu_trace);
            assertEquals("Stopping Trace", ShadowToast.getTextOfLatestToast());
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
