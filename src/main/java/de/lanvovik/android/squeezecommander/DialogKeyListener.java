/*
 * Key handler for the licence dialog. It swallows BACK and SEARCH, and finishes the activity when
 * BACK is released.
 */
package de.lanvovik.android.squeezecommander;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Keeps the unlicensed dialog up: BACK and SEARCH are swallowed. BACK ends the activity, as Quit
 * does.
 */
final class DialogKeyListener implements DialogInterface.OnKeyListener {
    private final LicenseCheckActivity activity;

    DialogKeyListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Only the release counts, so one press finishes the activity once, although both down and
        // up arrive.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            activity.finish();
        }
        // Returning true stops the dialog's own handling of these keys, so BACK never simply
        // cancels it.
        return keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_SEARCH;
    }
}
