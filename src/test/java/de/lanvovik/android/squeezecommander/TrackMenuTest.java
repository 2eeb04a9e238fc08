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

/** The now-playing track menu shows the server's items for the track, and they run. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

    @Test
    public void trackMenuItemsRun() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            host.main.get().findViewById(R.id.more).performClick();
            Intent menu = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
            ActivityController<FlatMenu> flat = Robolectric.buildActivity(FlatMenu.class, menu).setup();
            ViewFlipper screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
            assertTrue("items " + LibraryMenuTest.shown(screens), host.runUntil(() -> LibraryMenuTest.shown(screens).contains("Add to end")
                    && LibraryMenuTest.shown(screens).contains("Northern Lights"), 10000));

            ListView list = (ListView) screens.getCurrentView().findViewById(R.id.list);
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains("Add to end")) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
            assertTrue("added", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == 4, 5000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
