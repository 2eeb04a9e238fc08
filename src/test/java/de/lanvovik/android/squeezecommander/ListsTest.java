/*
 * Walks the library through FlatMenu as a user would and checks what the test host's server
 * serves: each top list and one level below it, the album headings of an artist's songs, an album
 * cover's colour, a typed filter and the Play next mode. Navigation is by row text through
 * LibraryScreens, and back returns one level, so each loop ends on the home screen where the next
 * step starts. The effect on the player is read back by asking the host for the kitchen player's
 * status.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import android.graphics.Bitmap;
import android.widget.EditText;

import de.lanvovik.android.squeezecommander.views.BrowseItem;

/**
 * The library's lists one by one, each with the next level of a row; covers in the album rows; a
 * filter typed in a list; the play-mode popup's "Play next".
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    /** The colours match but for the rounding of a JPEG. */
    static boolean near(int pixel, int colour) {
        // Shifts of 0, 8 and 16 take the blue, green and red bytes, so alpha is ignored. For
        // example, 0x1866C3 against 0x1565C0 differs by 3, 1 and 3 and passes, while any byte off
        // by more than 8 fails.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (colour >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    @Test
    public void eachListShowsTheLibraryWithCovers() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            LibraryScreens library = LibraryScreens.open(host);
            assertTrue("home", host.runUntil(() -> library.shows("Artflow"), 10000));
            // each list, and the next level of one of its rows
            String[][] lists = {{"Artists", "The Fjords", "Second Harbour"}, {"Genres", "Folk", "Anna Lind"}, {"Years", "2009", "Harbour Songs"},
                    {"New Music", "Club Mix", "Tide Machine"}, {"Music Folder", "Anna Lind", "Northern Lights"}, {"Artflow", "Second Harbour", "Salt Wind"}};
            for (String[] l : lists) {
                library.tap(l[0]);
                assertTrue(l[0] + " " + library.shown(), host.runUntil(() -> library.shows(l[1]), 10000));
                library.tap(l[1]);
                assertTrue(l[1] + " " + library.shown(), host.runUntil(() -> library.shows(l[2]), 10000));
                // Two backs return from the second level to home.
                library.back();
                library.back();
                assertTrue("home", host.runUntil(() -> library.shows("Artflow"), 5000));
            }

            // an artist's "All songs" lists them under their albums' headings
            library.tap("Artists");
            assertTrue(host.runUntil(() -> library.shows("The Fjords"), 10000));
            library.tap("The Fjords");
            assertTrue(host.runUntil(() -> library.shows("All songs"), 10000));
            library.tap("All songs");
            // A heading is a row of its own, so it sits between newlines.
            assertTrue("All songs " + library.shown(), host.runUntil(() -> library.shown().contains("\nHarbour Songs \n") && library.shown().contains("\nSecond Harbour \n"), 10000));
            library.back();
            library.back();
            // Three backs lead from the songs to the artist, then to the artists, then home.
            library.back();

            // an album row shows the album's cover from the server, blue for Harbour Songs
            library.tap("New Music");
            assertTrue(host.runUntil(() -> library.shows("Harbour Songs"), 10000));
            BrowseItem row = (BrowseItem) library.row("Harbour Songs").findViewById(R.id.browseitem);
            // The row's bitmap is kept in a private field, so it is read by reflection.
            Field icon = BrowseItem.class.getDeclaredField("icon");
            icon.setAccessible(true);
            // Polled, because the cover arrives after the row is shown.
            assertTrue("cover", host.runUntil(() -> icon.get(row) != null && near(((Bitmap) icon.get(row)).getPixel(5, 5), 0x1565C0), 10000));
            library.close();
        } finally {
            host.stop();
        }
    }

    @Test
    public void aFilterNarrowsAListAndPlayNextInserts() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            LibraryScreens library = LibraryScreens.open(host);
            assertTrue("home", host.runUntil(() -> library.shows("Artflow"), 10000));
            library.tap("Artists");
            assertTrue(host.runUntil(() -> library.shows("Anna Lind") && library.shows("The Fjords"), 10000));
            library.flat.get().findViewById(R.id.search).performClick();
            ((EditText) library.flat.get().findViewById(R.id.searchtext)).setText("fj");
            // Polled until the list shows The Fjords and no longer shows Anna Lind.
            assertTrue("filtered " + library.shown(), host.runUntil(() -> library.shows("The Fjords") && !library.shows("Anna Lind"), 10000));
            library.back();
            library.back();

            // "Play next" puts a tapped track right after the one playing
            assertTrue("home", host.runUntil(() -> library.shows("Albums"), 5000));
            library.tap("Albums");
            assertTrue(host.runUntil(() -> library.shows("Harbour Songs"), 10000));
            library.tap("Harbour Songs");
            assertTrue(host.runUntil(() -> library.shows("Lighthouse"), 10000));
            library.flat.get().findViewById(R.id.playmode).performClick();
            // The mode is chosen before the tap, so the tap uses it.
            AppHost.choose("Play next");
            // The index of the track playing, read from the status reply.
            int playing = host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_cur_index");
            library.tap("Lighthouse");
            // Asks for one entry at the next index, which must be the tapped track.
            assertTrue("inserted", host.runUntil(() -> "Lighthouse".equals(host.ask(AppHost.KITCHEN, "status", "" + (playing + 1), "1")
                    .getJSONArray("playlist_loop").getJSONObject(0).getString("title")), 10000));
            library.close();
        } finally {
            host.stop();
        }
    }
}
