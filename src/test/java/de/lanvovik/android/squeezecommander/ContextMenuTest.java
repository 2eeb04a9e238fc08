package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;

/** The context menus of an album, a track and an artist, held down in their lists. */
@RunWith(RobolectricTestRunner.class)
public class ContextMenuTest {

    private AppHost host;
    private ViewFlipper screens;

    private ListView list() {
        ListView list = (ListView) screens.getCurrentView().findViewById(R.id.list);
        return list.getAdapter() != null ? list : (ListView) screens.getCurrentView().findViewById(R.id.touchlist);
    }

    private int index(String text) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        throw new AssertionError(text + " not listed in " + LibraryMenuTest.shown(screens));
    }

    private void tap(String text) {
        ListView list = list();
        int i = index(text);
        list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    private void hold(String text) {
        ListView list = list();
        int i = index(text);
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
    }

    private boolean shows(String text) {
        return LibraryMenuTest.shown(screens).contains(text);
    }

    @Test
    public void albumTrackAndArtistMenusShowTheServersItemsAndRunThem() throws Exception {
        host = AppHost.start(null, null);
        try {
            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_music_library);
            Intent next = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
            ActivityController<FlatMenu> flat = Robolectric.buildActivity(FlatMenu.class, next).setup();
            screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
            assertTrue("home", host.runUntil(() -> shows("Albums"), 10000));

            // an album's menu: "Add to end" adds its three tracks
            tap("Albums");
            assertTrue(host.runUntil(() -> shows("Harbour Songs"), 10000));
            hold("Harbour Songs");
            assertTrue("album menu", host.runUntil(() -> shows("Add to end") && shows("Play next"), 10000));
            int before = host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks");
            tap("Add to end");
            assertTrue("album added", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == before + 3, 10000));

            // a track's menu has the server's track details too
            flat.get().findViewById(R.id.back).performClick();
            assertTrue(host.runUntil(() -> shows("Harbour Songs"), 5000));
            tap("Harbour Songs");
            assertTrue(host.runUntil(() -> shows("Lighthouse"), 10000));
            hold("Lighthouse");
            assertTrue("track menu", host.runUntil(() -> shows("Play next") && shows("Artist: The Fjords") && shows("Year: 2009"), 10000));

            // an artist's menu: "Play" plays the artist's four tracks
            flat.get().findViewById(R.id.back).performClick();
            flat.get().findViewById(R.id.back).performClick();
            flat.get().findViewById(R.id.back).performClick();
            assertTrue(host.runUntil(() -> shows("Artists"), 5000));
            tap("Artists");
            assertTrue(host.runUntil(() -> shows("Anna Lind"), 10000));
            hold("Anna Lind");
            assertTrue("artist menu", host.runUntil(() -> shows("Play") && shows("Add to end"), 10000));
            tap("Play");
            assertTrue("artist played", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == 4
                    && "Anna Lind".equals(host.ask(AppHost.KITCHEN, "status", "-", "1").getJSONArray("playlist_loop").getJSONObject(0).getString("artist")), 10000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
