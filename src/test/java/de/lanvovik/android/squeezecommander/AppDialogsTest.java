package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;

/** The ongoing notification, the about and changelog dialogs, and leaving with back twice. */
@RunWith(RobolectricTestRunner.class)
public class AppDialogsTest {

    @Test
    public void notificationDialogsAndExit() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.NOTIFICATION_SERVICE);
            Notification ongoing = Shadows.shadowOf(manager).getNotification(0);
            assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);
            Intent open = Shadows.shadowOf(ongoing.contentIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
            assertEquals(1, open.getIntExtra("snapScreen", -1));

            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_about);
            host.run(200);
            assertEquals("About", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            ShadowDialog.getLatestDialog().dismiss();
            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_changelog);
            host.run(200);
            assertEquals("Changelog", Shadows.shadowOf(ShadowDialog.getLatestDialog()).getTitle());
            ShadowDialog.getLatestDialog().dismiss();

            KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
            host.main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertFalse(host.main.get().isFinishing());
            host.main.get().onKeyDown(KeyEvent.KEYCODE_BACK, back);
            assertTrue(host.main.get().isFinishing());
        } finally {
            host.stop();
        }
    }
}
