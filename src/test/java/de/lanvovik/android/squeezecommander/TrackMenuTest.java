package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.downloads.DownloadService;
import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;

/** The now-playing track menu shows the server's items for the track, they run, and Download fetches the track. */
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

            // "Download" fetches the track through DownloadService, which the host runs as it is started
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains("Download")) {
                    list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                    break;
                }
            }
            Intent[] download = new Intent[1];
            assertTrue("download started", host.runUntil(() -> {
                Intent next = Shadows.shadowOf(flat.get()).getNextStartedService();
                while (next != null && !next.getComponent().getClassName().endsWith("DownloadService")) {
                    next = Shadows.shadowOf(flat.get()).getNextStartedService();
                }
                download[0] = next;
                return next != null && next.getStringExtra("DownloadService_OutFile").endsWith(".mp3");
            }, 10000));
            DownloadService service = Robolectric.buildService(DownloadService.class, download[0]).create().get();
            service.onStart(download[0], 1);
            File out = new File(download[0].getStringExtra("DownloadService_OutFile"));
            assertTrue("downloaded " + out, host.runUntil(() -> out.length() == 214 * 16, 10000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
