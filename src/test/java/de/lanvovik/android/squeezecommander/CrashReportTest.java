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

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;

/** An uncaught exception leaves a report; the next start offers to send it, until "Never". */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    private static void crash() {
        try {
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        } catch (Throwable handedOn) {
            // the handler hands the exception on to the one before it
        }
    }

    /** Starts MainActivity again; the crash report dialog it shows, or null. */
    private AlertDialog restart(AppHost host) throws Exception {
        current.pause().stop().destroy();
        ShadowDialog.reset();
        current = Robolectric.buildActivity(MainActivity.class).setup();
        host.run(300);
        AlertDialog offer = null;
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            if ("Crash Report".equals(String.valueOf(Shadows.shadowOf(shown).getTitle())) && shown.isShowing()) {
                offer = (AlertDialog) shown;
            }
        }
        return offer;
    }

    private ActivityController<MainActivity> current;

    @Test
    public void crashReportIsOfferedUntilNever() throws Exception {
        AppHost host = AppHost.start(null, null);
        current = host.main;
        try {
            crash();
            assertTrue(AppSettings.stackTraceFile.exists());
            AlertDialog offer = restart(host);
            assertTrue(offer != null);
            assertFalse(AppSettings.stackTraceFile.exists());
            offer.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.run(200);
            assertTrue(SqueezeCommander.getSettings().isNeverSendCrashReports());

            crash();
            assertNull(restart(host));
        } finally {
            current.pause().stop().destroy();
            host.server.stop();
            host.service.onDestroy();
        }
    }
}
