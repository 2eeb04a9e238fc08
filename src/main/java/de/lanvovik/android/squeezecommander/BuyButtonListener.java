/*
 * Dialog button handler that opens the store listing for this app's own package, then finishes the
 * licence activity.
 */
package de.lanvovik.android.squeezecommander;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/** "Buy" in the unlicensed dialog: opens the app's store page and leaves the app. */
final class BuyButtonListener implements DialogInterface.OnClickListener {
    private final LicenseCheckActivity activity;

    BuyButtonListener(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The listing is chosen by the package name at run time, so it follows whatever package
        // the app is installed as.
        activity.startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse("market://details?id=" + activity.getPackageName())));
        activity.finish();
    }
}
