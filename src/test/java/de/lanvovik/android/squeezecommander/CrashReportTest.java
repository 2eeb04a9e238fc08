/*
 * Exercises the crash report cycle across simulated restarts: crash() runs the app's
 * uncaught-exception handler, which leaves a stack trace file, and restart() destroys the current
 * activity, starts a new MainActivity and returns the report offer it shows. A PlaceholderHost
 * records the posts, and reports() counts those that carry this crash. The controller in current
 * is replaced at each restart, so the teardown stops the pieces one by one instead of through the
 * host.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;

/** An uncaught exception leaves a report; the next start offers to send it, and "Yes" posts it, until "Never". */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private static void crash() {
        try {
            // The handler is called directly instead of letting a thread die, so the test stays on
            // its own thread.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (Throwable handedOn) {
            // the handler hands the exception on to the one before it
        }
    }

    /** Starts MainActivity again; the crash report dialog it shows, or null. */
    private AlertDialog restart(AppHost host) throws Exception {
        current.pause().stop().destroy();
        // Clearing the recorded dialogs first means only a dialog from this start can be returned.
        ShadowDialog.reset();
        current = Robolectric.buildActivity(MainActivity.class).setup();
        host.run(300);
        AlertDialog offer = null;
        // Of several matching dialogs the last one wins, and a dismissed one is passed over.
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if ("Crash Report".equals(String.valueOf(Shadows.shadowOf(shown).getTitle())) && shown.isShowing()) {
                offer = (AlertDialog) shown;
            }
        }
        return offer;
    }

    private ActivityController<MainActivity> current;

    /** The posts made to the report host. */
    private static int reports(PlaceholderHost host) {
        int count = 0;
        for (String post : host.posts) {
            // A post counts only if it goes to the report address, holds the exception message and
            // names this package as a form field.
            count += post.startsWith("POST http://crashreport.example/report.php") && post.contains("boom")
                    && post.contains("package_name=de.lanvovik.android.squeezecommander&") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void crashReportIsOfferedUntilNever() throws Exception {
        PlaceholderHost reportHost = new PlaceholderHost();
        AppHost host = AppHost.start(null, null);
        current = host.main;
        try {
            crash();
            assertTrue(AppSettings.stackTraceFile.exists());
            AlertDialog offer = restart(host);
            assertTrue(offer != null);
            // Offering the report consumes the file, so the same crash is not offered twice.
            assertFalse(AppSettings.stackTraceFile.exists());

            // "Yes" posts the report; the host's thanks come only with its OK
            offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("sent", host.runUntil(() -> reports(reportHost) == 1
                    && String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Crash Report sent"), 10000));
            ShadowToast.reset();
            // From here the report host answers with an error status.
            reportHost.status = 500;
            crash();
            restart(host).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("sent again", host.runUntil(() -> reports(reportHost) == 2, 10000));
            host.run(500);
            // The post still went out, but with the error answer no thanks toast appears.
            assertNull(ShadowToast.getTextOfLatestToast());

            crash();
            offer = restart(host);
            // The negative button is the "Never" answer, which is saved in the settings.
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.run(200);
            assertTrue(SqueezeCommander.getSettings().isNeverSendCrashReports());

            crash();
            // With never set, a new crash leaves no offer at the next start.
            assertNull(restart(host));
        } finally {
            // current may be an activity started by restart() rather than host.main, so it is
            // destroyed here and the server and service are stopped separately.
            current.pause().stop().destroy();
            host.server.stop();
            host.service.onDestroy();
            reportHost.close();
        }
    }
}
