/*
 * Opens the now-playing track menu, waits for the server's items, and runs two of them. "Add to
 * end" must grow Kitchen's playlist. "Download" must start DownloadService with an .mp3 output
 * file, which the test then runs until the file has the expected size.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;

import android.content.Intent;

import de.lanvovik.android.squeezecommander.downloads.DownloadService;

/** The now-playing track menu shows the server's items for the track, they run, and Download fetches the track. */
@RunWith(RobolectricTestRunner.class)
public class TrackMenuTest {

    @Test
    public void trackMenuItemsRun() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            host.main.get().findViewById(R.id.more).performClick();
            // Wraps the screen the more button opened, so items can be found and tapped by their
            // text.
            LibraryScreens menu = new LibraryScreens(host);
            assertTrue("items " + menu.shown(), host.runUntil(() -> menu.shows("Add to end") && menu.shows("Northern Lights"), 10000));

            menu.tap("Add to end");
            // The playlist had three tracks, so 4 means the track was appended once.
            assertTrue("added", host.runUntil(() -> host.ask(AppHost.KITCHEN, "status", "-", "1").getInt("playlist_tracks") == 4, 5000));

            // "Download" fetches the track through DownloadService, which the host runs as it is started
            menu.tap("Download");
            // A one-element array lets the lambda hand the found intent out of runUntil.
            Intent[] download = new Intent[1];
            assertTrue("download started", host.runUntil(() -> {
                Intent next = Shadows.shadowOf(menu.flat.get()).getNextStartedService();
                // Skips recorded services that are not DownloadService. A null result means none
                // has started yet, and runUntil tries again.
                while (next != null && !next.getComponent().getClassName().endsWith("DownloadService")) {
                    next = Shadows.shadowOf(menu.flat.get()).getNextStartedService();
                }
                download[0] = next;
                return next != null && next.getStringExtra("DownloadService_OutFile").endsWith(".mp3");
            }, 10000));
            DownloadService service = Robolectric.buildService(DownloadService.class, download[0]).create().get();
            // The service is created and started by hand with the recorded intent, since
            // Robolectric does not run started services.
            service.onStart(download[0], 1);
            File out = new File(download[0].getStringExtra("DownloadService_OutFile"));
            // 214 × 16 = 3424 bytes is the size of the complete download.
            assertTrue("downloaded " + out, host.runUntil(() -> out.length() == 214 * 16, 10000));
            menu.close();
        } finally {
            host.stop();
        }
    }
}
