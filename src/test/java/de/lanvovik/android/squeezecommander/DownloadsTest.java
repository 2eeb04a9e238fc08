/*
 * Drives a whole album download end to end against the test host. The library's context menu
 * starts one DownloadService intent per track, and the test replays them into a service it builds
 * itself. It then reaches the queue screen through the progress notification's saved intent. The
 * same service instance is used by the test body and, through the registered binder, by
 * DownloadActivity, so cancelling on the screen is checked against the service's own queue. The
 * final checks accept a track only as absent or complete, so the result does not depend on how far
 * the download got before cancel all.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import android.app.AlertDialog;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import de.lanvovik.android.squeezecommander.downloads.DownloadActivity;
import de.lanvovik.android.squeezecommander.downloads.DownloadService;

/**
 * An album's download from its context menu: the service writes its cover and tracks under the
 * download folder; the progress notification opens the Downloads screen, whose cancel and cancel
 * all stop them.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadsTest {

    @Test
    public void albumDownloadsWithItsCoverAndTheQueueCancels() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            LibraryScreens library = LibraryScreens.open(host);
            assertTrue(host.runUntil(() -> library.shows("Albums"), 10000));
            library.tap("Albums");
            assertTrue(host.runUntil(() -> library.shows("Club Mix"), 10000));
            library.hold("Club Mix");
            assertTrue(host.runUntil(() -> library.shows("Download"), 10000));
            library.tap("Download");
            // The confirmation must be a showing AlertDialog whose message contains "4", the
            // number of tracks checked at the end; its positive button starts the downloads.
            assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                    && String.valueOf(Shadows.shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage()).contains("4"), 10000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            List<Intent> downloads = new ArrayList<Intent>();
            // The condition always returns false, so this wait is not asserted. It only pops every
            // service started in the meantime and keeps the DownloadService intents in the order
            // they were started.
            host.runUntil(() -> {
                Intent started;
                while ((started = Shadows.shadowOf(library.flat.get()).getNextStartedService()) != null) {
                    if (started.getComponent().getClassName().endsWith("DownloadService")) downloads.add(started);
                }
                return false;
            }, 4000);
            // the host runs the service as a device would, and binds the Downloads screen to it
            DownloadService service = Robolectric.buildService(DownloadService.class).create().get();
            Application app = RuntimeEnvironment.getApplication();
            // Registered before DownloadActivity is built, so the screen's bind to the
            // DownloadService component receives this instance's binder.
            Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DownloadService.class), service.onBind(null));
            for (int n = 0; n < downloads.size(); n++) {
                // Start ids run 1, 2 and so on, in the order the intents were collected.
                service.onStart(downloads.get(n), n + 1);
            }
            // All tracks go to one folder, taken as the parent of the first intent's output path.
            File folder = new File(downloads.get(0).getStringExtra("DownloadService_OutFile")).getParentFile();
            assertTrue("cover", host.runUntil(() -> new File(folder, "AlbumArt.jpg").length() > 0, 10000));

            // the progress notification opens the Downloads screen, which lists the queue
            NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification is looked up by its id, which is the icon's resource id.
            assertTrue("notification", host.runUntil(() -> Shadows.shadowOf(notifications).getNotification(R.drawable.download_icon) != null, 10000));
            Intent open = Shadows.shadowOf(Shadows.shadowOf(notifications).getNotification(R.drawable.download_icon).contentIntent).getSavedIntent();
            // Built from the notification's own intent, as a tap on it would open the screen.
            ActivityController<DownloadActivity> screen = Robolectric.buildActivity(DownloadActivity.class, open).setup();
            ListView queue = screen.get().getListView();
            assertTrue("listed", host.runUntil(() -> queue.getAdapter().getCount() >= 2, 10000));

            // cancel takes the last one from the queue, so its file is never written
            int last = queue.getAdapter().getCount() - 1;
            View row = queue.getAdapter().getView(last, null, queue);
            // The row's text, minus the button's "Cancel" label, is the queued file's name; the
            // end of the test checks that this file never exists.
            String cancelled = StartTest.texts(row).replace("Cancel", "").trim();
            row.findViewById(R.id.cancel).performClick();
            assertTrue("cancelled", host.runUntil(() -> !StartTest.rows(queue).contains(cancelled), 5000));

            // cancel all empties the queue and stops the one downloading, whose part is removed
            Shadows.shadowOf(screen.get()).clickMenuItem(R.id.menu_cancelall);
            // Both conditions are needed: an empty queue alone would still allow a download in
            // progress.
            assertTrue("all cancelled", host.runUntil(() -> service.getQueueCopy().isEmpty() && service.getCurrent() == null, 10000));
            assertFalse(new File(folder, cancelled).exists());
            String[] names = {"1 Kettle Groove.mp3", "2 Aurora (Remix).mp3", "3 Tide Machine.mp3", "4 Steam.mp3"};
            int[] seconds = {301, 276, 288, 264};
            for (int k = 0; k < names.length; k++) {
                File track = new File(folder, names[k]);
                // A partial file fails this check: the first track must be missing or exactly 301
                // * 16 = 4816 bytes.
                assertTrue(names[k], !track.exists() || track.length() == seconds[k] * 16);
            }
            assertTrue(Shadows.shadowOf(service).isStoppedBySelf());
            screen.pause().stop().destroy();
            library.close();
        } finally {
            host.stop();
        }
    }
}
