/*
 * Long-presses rows in the album, track and artist lists and checks that each context menu lists
 * the server's items and that running one changes the player's playlist. Navigation is by back
 * presses, so each assertion depends on the screen the previous step left open.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The context menus of an album, a track and an artist, held down in their lists. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {

    @Test
    public void albumTrackAndArtistMenusShowTheServersItemsAndRunThem() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            LibraryScreens library = LibraryScreens.open(host);
            assertTrue("home", host.runUntil(() -> library.shows("Albums"), 10000));

            // an album's menu: "Add to end" adds its three tracks
            library.tap("Albums");
            assertTrue(host.runUntil(() -> library.shows("Harbour Songs"), 10000));
            // A hold opens the row's context menu instead of the drill-down a tap gives.
            library.hold("Harbour Songs");
            assertTrue("album menu", host.runUntil(() -> library.shows("Add to end") && library.shows("Play next"), 10000));
            int before = host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks");
            library.tap("Add to end");
            // The album has three tracks, so adding it raises the count by exactly three.
            assertTrue("album added", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == before + 3, 10000));

            // a track's menu has the server's track details too
            library.back();
            // One back closes the album menu and returns to the album list.
            assertTrue(host.runUntil(() -> library.shows("Harbour Songs"), 5000));
            library.tap("Harbour Songs");
            assertTrue(host.runUntil(() -> library.shows("Lighthouse"), 10000));
            library.hold("Lighthouse");
            // Besides the play actions, the track menu shows detail rows such as artist and year.
            assertTrue("track menu", host.runUntil(() -> library.shows("Play next") && library.shows("Artist: The Fjords") && library.shows("Year: 2009"), 10000));

            // an artist's menu: "Play" plays the artist's four tracks
            library.back();
            library.back();
            library.back();
            // The three backs leave the track menu, the track list and the album list, ending on
            // the home menu.
            assertTrue(host.runUntil(() -> library.shows("Artists"), 5000));
            library.tap("Artists");
            assertTrue(host.runUntil(() -> library.shows("Anna Lind"), 10000));
            library.hold("Anna Lind");
            assertTrue("artist menu", host.runUntil(() -> library.shows("Play") && library.shows("Add to end"), 10000));
            library.tap("Play");
            // Play replaces the playlist, so the count is exactly four and the first entry is by
            // the held artist.
            assertTrue("artist played", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == 4
                    && "Anna Lind".equals(host.ask(AppHost.KITCHEN, "status", "-", "1").getJSONArray("playlist_loop").getJSONObject(0).getString("artist")), 10000));
            library.close();
        } finally {
            host.stop();
        }
    }
}
