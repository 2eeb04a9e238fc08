/*
 * Runs the whole app under Robolectric through AppHost and checks what the user meets around
 * leaving it. The first test follows one session from the ongoing notification through the menu
 * dialogs and the back key to quitting from a fresh MainActivity. The second checks that stopping
 * the host removes the notification. Each test stops the host at its end.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.security.Permission;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;

import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;
import de.lanvovik.android.squeezecommander.service.SqueezeService;

/** The ongoing notification, the about and changelog dialogs, and leaving with back twice or the quit dialog. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    @Test
    public void notificationDialogsAndExit() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification under id 0 must be ongoing, and its content intent must open
            // MainActivity with extra snapScreen set to 1.
            Notification ongoing = Shadows.shadowOf(manager).getNotification(0);
            assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            Intent open = Shadows.shadowOf(ongoing.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(1, open.getIntExtra("snapScreen", -1));

            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_about);
            // The looper runs 200 ms so posted work can show the dialog before the latest one is
            // read.
            host.run(200);
            assertEquals("About", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            // Dismissed so it is not left open under the next menu click.
            ShadowDialog.getLatestDialog().dismiss();
            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_changelog);
            host.run(200);
            assertEquals("Changelog", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            ShadowDialog.getLatestDialog().dismiss();

            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            // The first back press keeps the activity running; the second, right after, finishes
            // it.
            host.main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertFalse(host.main.get().isFinishing());
            host.main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(host.main.get().isFinishing());

            // at the next start, the quit dialog clears the notifications, stops the service, leaves, and
            // ends the process a moment later (kept from ending this JVM, which only records that it asked)
            ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).setup();
            // An array, so the anonymous SecurityManager can record the status; -1 means no exit
            // was asked for.
            int[] exit = {-1};
            // The previous manager is kept and restored in finally, so later tests run without
            // this one.
            SecurityManager before = System.getSecurityManager();
            System.setSecurityManager(new SecurityManager() {
                // Every other permission is allowed, so only exit is intercepted.
                @Override
                public void checkPermission(Permission permission) {
                }

                @Override
                public void checkExit(int status) {
                    exit[0] = status;
                    // Throwing stops the exit once the status is recorded.
                    throw new SecurityException("exit " + status);
                }
            });
            try {
                Shadows.shadowOf(next.get()).clickMenuItem(R.id.menu_quit);
                host.run(200);
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Confirming the quit dialog must finish the activity, clear all notifications,
                // stop SqueezeService and, within 5 s, ask to exit with status 0.
                host.run(200);
                assertTrue(next.get().isFinishing());
                assertTrue(Shadows.shadowOf(manager).getAllNotifications().isEmpty());
                assertEquals(SqueezeService.class.getName(), Shadows.shadowOf(next.get()).getNextStoppedService().getComponent().getClassName());
                assertTrue("exit", host.runUntil(() -> exit[0] == 0, 5000));
            } finally {
                System.setSecurityManager(before);
            }
            // This second activity is taken through its own lifecycle, since host.stop ends only
            // the one AppHost started.
            next.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }

    @Test
    public void stoppedServiceTakesItsNotificationAlong() throws Exception {
        AppHost host = AppHost.start(null, null);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification exists while the host runs and is gone once stop has destroyed
        // the service.
        assertNotNull(Shadows.shadowOf(manager).getNotification(0));
        host.stop();
        assertNull(Shadows.shadowOf(manager).getNotification(0));
    }
}
