/*
 * Dialog button handler that finishes the licence activity and does nothing else.
 */
package de.lanvovik.android.squeezecommander;

import android.content.DialogInterface;

/** "Quit" in the unlicensed dialog: ends the activity. */
final class QuitButtonListener implements DialogInterface.OnClickListener {
    private final LicenseCheckActivity activity;

    QuitButtonListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
