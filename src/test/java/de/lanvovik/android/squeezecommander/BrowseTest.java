/*
 * Walks the library screens as a user would, with LibraryScreens tapping rows and AppHost both
 * answering the app's requests and reporting player status. Each step waits with runUntil for the
 * rows or player state it expects, since requests are answered off the main thread, then taps the
 * next row; failure messages include what was shown. One FlatMenu is reused for the play-mode,
 * back, search and global-search controls, so the steps depend on their order: each back press
 * climbs one level from where the previous step left off.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.widget.EditText;

import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;

/**
 * The music library: albums and their tracks (a tapped track plays, or joins the playlist in the
 * "Add to end" mode), playlists and their tracks,
 * back to the home menu, and global search, which needs three characters.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    @Test
    public void albumsListTracksThatPlay() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            LibraryScreens library = LibraryScreens.open(host);
            assertTrue("home", host.runUntil(() -> library.shows("Albums"), 10000));
            library.tap("Albums");
            assertTrue("albums " + library.shown(), host.runUntil(() -> library.shows("Harbour Songs") && library.shows("Club Mix"), 10000));
            library.tap("Harbour Songs");
            assertTrue("tracks " + library.shown(), host.runUntil(() -> library.shows("Rope and Anchor"), 10000));
            library.tap("Rope and Anchor");
            // In the default play mode a tapped track becomes the first entry of the playlist.
            assertTrue("played", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getJSONArray("playlist_loop").getJSONObject(0).getString("title").equals("Rope and Anchor"), 10000));

            // the play-mode popup: "Add to end" makes a tapped track join the playlist
            FlatMenu menu = library.flat.get();
            // The count before is kept so the added track shows as exactly one more.
            int before = host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks");
            menu.findViewById(R.id.playmode).performClick();
            AppHost.choose("Add to end");
            library.tap("Lighthouse");
            assertTrue("added", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == before + 1, 10000));
            // Two backs climb from the track list to the album list and then to the home menu.
            menu.findViewById(R.id.back).performClick();
            menu.findViewById(R.id.back).performClick();
            assertTrue("back home", host.runUntil(() -> library.shows("Playlists") && library.shows("Artists"), 5000));
            library.tap("Playlists");
            assertTrue("playlists", host.runUntil(() -> library.shows("Morning") && library.shows("Evening"), 10000));
            library.tap("Morning");
            assertTrue("playlist tracks " + library.shown(),
                    host.runUntil(() -> library.shows("Aurora") && library.shows("Low Tide") && library.shows("Kettle Groove"), 10000));
            menu.findViewById(R.id.back).performClick();
            menu.findViewById(R.id.back).performClick();
            assertTrue("back home again", host.runUntil(() -> library.shows("Search"), 5000));

            library.tap("Search");
            EditText search = (EditText) menu.findViewById(R.id.searchtext);
            search.setText("ha");
            // Two letters are below the three-character minimum, so after waiting the command log
            // must hold no search for them.
            host.run(1500);
            assertFalse(host.server.commands.toString().contains("search:ha,"));
            // Five letters are enough for the search to go out.
            search.setText("north");
            assertTrue("search " + library.shown(), host.runUntil(() -> library.shows("Northern Lights"), 10000));
            // a second word shows its own rows
            search.setText("snow");
            assertTrue("second word " + library.shown(), host.runUntil(() -> library.shows("Snowfield"), 10000));

            // global search: a track found opens its context menu
            menu.findViewById(R.id.globalsearch).performClick();
            AppHost.choose("Use global search");
            host.run(300);
            search = (EditText) menu.findViewById(R.id.searchtext);
            search.setText("tide");
            // Global results carry a type prefix on each row, here "Track: ".
            assertTrue("track found " + library.shown(), host.runUntil(() -> library.shows("Track: Low Tide"), 10000));
            library.tap("Track: Low Tide");
            // The artist row is what shows the track's context menu opened.
            assertTrue("track menu " + library.shown(), host.runUntil(() -> library.shows("Artist: The Fjords"), 10000));
            library.close();
        } finally {
            host.stop();
        }
    }
}
