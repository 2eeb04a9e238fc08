package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;
import de.lanvovik.android.squeezecommander.views.BrowseItem;

/**
 * The library's lists one by one, each with the next level of a row; covers in the album rows; a
 * filter typed in a list; the play-mode popup's "Play next".
 */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    private AppHost host;
    private ViewFlipper screens;

    private ListView list() {
        ListView list = (ListView) screens.getCurrentView().findViewById(R.id.list);
        return list.getAdapter() != null ? list : (ListView) screens.getCurrentView().findViewById(R.id.touchlist);
    }

    private void tap(String text) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not listed in " + LibraryMenuTest.shown(screens));
    }

    private boolean shows(String text) {
        return LibraryMenuTest.shown(screens).contains(text);
    }

    /** The colours match but for the rounding of a JPEG. */
    static boolean near(int pixel, int colour) {
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((pixel >> shift & 0xff) - (colour >> shift & 0xff)) > 8) {
                return false;
            }
        }
        return true;
    }

    private ActivityController<FlatMenu> openLibrary() throws Exception {
        Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_music_library);
        Intent next = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
        ActivityController<FlatMenu> flat = Robolectric.buildActivity(FlatMenu.class, next).setup();
        screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
        assertTrue("home", host.runUntil(() -> shows("Artflow"), 10000));
        return flat;
    }

    @Test
    public void eachListShowsTheLibraryWithCovers() throws Exception {
        host = AppHost.start(null, null);
        try {
            ActivityController<FlatMenu> flat = openLibrary();
            // each list, and the next level of one of its rows
            String[][] lists = {{"Artists", "The Fjords", "Second Harbour"}, {"Genres", "Folk", "Anna Lind"}, {"Years", "2009", "Harbour Songs"},
                    {"New Music", "Club Mix", "Tide Machine"}, {"Music Folder", "Anna Lind", "Northern Lights"}, {"Artflow", "Second Harbour", "Salt Wind"}};
            for (String[] l : lists) {
                tap(l[0]);
                assertTrue(l[0] + " " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows(l[1]), 10000));
                tap(l[1]);
                assertTrue(l[1] + " " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows(l[2]), 10000));
                flat.get().findViewById(R.id.back).performClick();
                flat.get().findViewById(R.id.back).performClick();
                assertTrue("home", host.runUntil(() -> shows("Artflow"), 5000));
            }

            // an album row shows the album's cover from the server, blue for Harbour Songs
            tap("New Music");
            assertTrue(host.runUntil(() -> shows("Harbour Songs"), 10000));
            ListView list = list();
            BrowseItem row = (BrowseItem) list.getAdapter().getView(2, null, list).findViewById(R.id.browseitem);
            Field icon = BrowseItem.class.getDeclaredField("icon");
            icon.setAccessible(true);
            assertTrue("cover", host.runUntil(() -> icon.get(row) != null && near(((Bitmap) icon.get(row)).getPixel(5, 5), 0x1565C0), 10000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }

    @Test
    public void aFilterNarrowsAListAndPlayNextInserts() throws Exception {
        host = AppHost.start(null, null);
        try {
            ActivityController<FlatMenu> flat = openLibrary();
            tap("Artists");
            assertTrue(host.runUntil(() -> shows("Anna Lind") && shows("The Fjords"), 10000));
            flat.get().findViewById(R.id.search).performClick();
            ((EditText) flat.get().findViewById(R.id.searchtext)).setText("fj");
            assertTrue("filtered " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows("The Fjords") && !shows("Anna Lind"), 10000));
            flat.get().findViewById(R.id.back).performClick();
            flat.get().findViewById(R.id.back).performClick();

            // "Play next" puts a tapped track right after the one playing
            assertTrue("home", host.runUntil(() -> shows("Albums"), 5000));
            tap("Albums");
            assertTrue(host.runUntil(() -> shows("Harbour Songs"), 10000));
            tap("Harbour Songs");
            assertTrue(host.runUntil(() -> shows("Lighthouse"), 10000));
            flat.get().findViewById(R.id.playmode).performClick();
            AppHost.choose("Play next");
            int playing = host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_cur_index");
            tap("Lighthouse");
            assertTrue("inserted", host.runUntil(() -> "Lighthouse".equals(host.ask(AppHost.KITCHEN, "status", "" + (playing + 1), "1")
                    .getJSONArray("playlist_loop").getJSONObject(0).getString("title")), 10000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
