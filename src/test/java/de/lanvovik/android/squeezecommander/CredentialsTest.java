/*
 * Launches the app against a server that demands a user name and password and fills in the dialog
 * it raises.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

/** A server that answers 401 brings the credentials dialog; the credentials given connect it. */
@RunWith(RobolectricTestRunner.class)
public class CredentialsTest {

    @Test
    public void credentialsDialogConnectsAPasswordServer() throws Exception {
        AppHost host = AppHost.launch("admin", "secret");
        try {
            // The wait is long because the dialog comes only after the server refuses the first
            // request; the username field tells it apart from other dialogs.
            assertTrue("credentials asked", host.runUntil(() -> {
                Dialog d = ShadowDialog.getLatestDialog();
                return d != null && d.isShowing() && d.findViewById(R.id.cred_username) != null;
            }, 20000));
            android.app.AlertDialog dialog = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
            ((TextView) dialog.findViewById(R.id.cred_username)).setText("admin");
            ((TextView) dialog.findViewById(R.id.cred_password)).setText("secret");
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The track shown on the now-playing screen is the sign that the connection was made.
            assertTrue("connected", host.runUntil(() -> host.text(R.id.artist).equals("Aurora"), 20000));
        } finally {
            host.stop();
        }
    }
}
