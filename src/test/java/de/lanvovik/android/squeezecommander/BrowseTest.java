package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;

/**
 * The music library: albums and their tracks (a tapped track plays, or joins the playlist in the
 * "Add to end" mode), playlists and their tracks,
 * back to the home menu, and global search, which needs three characters.
 */
@RunWith(RobolectricTestRunner.class)
public class BrowseTest {

    private AppHost host;
    private ViewFlipper screens;

    private ListView list() {
        ListView list = (ListView) screens.getCurrentView().findViewById(R.id.list);
        return list.getAdapter() != null ? list : (ListView) screens.getCurrentView().findViewById(R.id.touchlist);
    }

    /** Taps the first row that shows the text. */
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

    @Test
    public void albumsListTracksThatPlay() throws Exception {
        host = AppHost.start(null, null);
        try {
            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_music_library);
            Intent next = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
            ActivityController<FlatMenu> flat = Robolectric.buildActivity(FlatMenu.class, next).setup();
            screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
            assertTrue("home", host.runUntil(() -> shows("Albums"), 10000));
            tap("Albums");
            assertTrue("albums " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows("Harbour Songs") && shows("Club Mix"), 10000));
            tap("Harbour Songs");
            assertTrue("tracks " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows("Rope and Anchor"), 10000));
            tap("Rope and Anchor");
            assertTrue("played", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getJSONArray("playlist_loop").getJSONObject(0).getString("title").equals("Rope and Anchor"), 10000));

            // the play-mode popup: "Add to end" makes a tapped track join the playlist
            FlatMenu menu = flat.get();
            int before = host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks");
            menu.findViewById(R.id.playmode).performClick();
            AppHost.choose("Add to end");
            tap("Lighthouse");
            assertTrue("added", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == before + 1, 10000));
            menu.findViewById(R.id.back).performClick();
            menu.findViewById(R.id.back).performClick();
            assertTrue("back home", host.runUntil(() -> shows("Playlists") && shows("Artists"), 5000));
            tap("Playlists");
            assertTrue("playlists", host.runUntil(() -> shows("Morning") && shows("Evening"), 10000));
            tap("Morning");
            assertTrue("playlist tracks " + LibraryMenuTest.shown(screens),
                    host.runUntil(() -> shows("Aurora") && shows("Low Tide") && shows("Kettle Groove"), 10000));
            menu.findViewById(R.id.back).performClick();
            menu.findViewById(R.id.back).performClick();
            assertTrue("back home again", host.runUntil(() -> shows("Search"), 5000));

            tap("Search");
            EditText search = (EditText) menu.findViewById(R.id.searchtext);
            search.setText("ha");
            host.run(1500);
            assertFalse(host.server.commands.toString().contains("search:ha,"));
            search.setText("harb");
            assertTrue("search " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows("Harbour Songs"), 10000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
