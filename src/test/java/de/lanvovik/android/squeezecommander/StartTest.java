/*
 * Checks what a first start shows: a licence dialog that cannot be cancelled, with the players and
 * the current song behind it. It then sets LicenseCheckActivity's static flags to cover a pending
 * answer, a refusal, and the Buy button at a later start. texts and rows collect the visible text
 * of views and list rows and are shared with the other tests in this package.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.views.BrowseItem;

/** The start: the licence check refuses, and behind its dialog the app shows the server's players and song. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Collects text depth-first, with a space after each piece. A TextView gives its text, a
     * BrowseItem its drawn texts, a ViewGroup the texts of its children in order, and any other
     * view "". For example, a row with TextViews "Kitchen" and "Play" gives "Kitchen Play ".
     */
    static String texts(View view) {
        if (view instanceof BrowseItem) {
            // a BrowseItem draws its texts itself
            try {
                // BrowseItem keeps its texts in a private field named texts, read here by
                // reflection. Null entries are skipped.
                java.lang.reflect.Field field = BrowseItem.class.getDeclaredField("texts");
                field.setAccessible(true);
                StringBuilder all = new StringBuilder();
                for (CharSequence text : (CharSequence[]) field.get(view)) {
                    all.append(text == null ? "" : text + " ");
                }
                return all.toString();
            } catch (Exception e) {
                // Any reflection failure is rethrown unchecked, so the test fails instead of
                // seeing empty text.
                throw new IllegalStateException(e);
            }
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText() + " ";
        }
        StringBuilder all = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The texts of every row of a list, built by its adapter. */
    static String rows(ListView list) {
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            all.append(texts(list.getAdapter().getView(i, null, list))).append("\n");
        }
        return all.toString();
    }

    @Test
    public void refusedLicenceShowsTheDialogInFrontOfServerPlayersAndSong() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertFalse(Shadows.shadowOf(dialog).isCancelable());
            // Both licence states are -1 at this point.
            assertEquals(-1, LicenseCheckActivity.getPrimaryLicenseState());
            assertEquals(-1, LicenseCheckActivity.getSecondaryLicenseState());

            // while LVL has not answered, the app counts as licensed and shows no dialog
            LicenseCheckActivity.lvlAllowed = true;
            // Both flags are set before joining, so the results count as allowed while still
            // pending.
            LicenseCheckActivity.lvlPending = true;
            dialog.dismiss();
            LicenseCheckActivity.joinLicenseResults(host.main.get());
            host.run(200);
            // The dismissed dialog is still the latest one, so the check shows that joining did
            // not show it again.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());

            ListView players = (ListView) host.main.get().findViewById(R.id.screen_players).findViewById(android.R.id.list);
            String shown = rows(players);
            assertTrue(shown, shown.contains("Stand-in Server (connected)"));
            assertTrue(shown, shown.contains("Kitchen") && shown.contains("Living Room"));
            assertEquals("Anna Lind", host.text(R.id.song));
            assertEquals("Aurora", host.text(R.id.artist));
            assertEquals("Northern Lights", host.text(R.id.album));
            // "1 of 3" is the current track's place in Kitchen's three-track playlist.
            assertEquals("1 of 3", host.text(R.id.numtracks));

            LicenseCheckActivity.lvlAllowed = false;
            LicenseCheckActivity.lvlPending = false;
            // Joining again with the answer now a refusal brings the dialog back.
            LicenseCheckActivity.joinLicenseResults(host.main.get());
            host.run(200);
            AlertDialog again = (AlertDialog) ShadowDialog.getLatestDialog();
            assertTrue(again.isShowing());
            // The negative button closes the app, which marks the activity as finishing.
            again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            host.run(200);
            assertTrue(host.main.get().isFinishing());

            // at the next start, Buy opens the app's store page and leaves too
            org.robolectric.android.controller.ActivityController<de.lanvovik.android.squeezecommander.nowplaying.MainActivity> next = org.robolectric.Robolectric.buildActivity(de.lanvovik.android.squeezecommander.nowplaying.MainActivity.class).setup();
            // Waits for a dialog other than the first one, meaning the new activity showed its
            // own.
            assertTrue(host.runUntil(() -> ShadowDialog.getLatestDialog() != again && ShadowDialog.getLatestDialog().isShowing(), 5000));
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            host.run(200);
            Intent store;
            // Skips other started activities until the view intent for the store page.
            do {
                store = Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
            } while (!Intent.ACTION_VIEW.equals(store.getAction()));
            assertEquals("market://details?id=de.lanvovik.android.squeezecommander", store.getDataString());
            assertTrue(next.get().isFinishing());
            // The second activity is torn down by hand, since host.stop only covers host.main.
            next.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
