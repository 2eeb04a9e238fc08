/*
 * Reads the licence file from the app's files folder on its own thread and has
 * LicenseCheckActivity verify the bytes. The result and the cleared pending flag are stored in
 * static fields before the join is posted to the UI thread.
 */
package de.lanvovik.android.squeezecommander;

import java.io.File;
import java.nio.file.Files;

/**
 * The second ("SL") licence check, in the background: it verifies the licence file kept in the
 * app's files folder, if there is one, then joins the result with the LVL check on the UI thread.
 */
final class SlLicenseCheckTask implements Runnable {
    static final String LICENSE_FILE = "license.sl";
    private final LicenseCheckActivity activity;

    SlLicenseCheckTask(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    void start(Object unused) {
        // The flag is set before the thread starts, so it is already true whenever the join can
        // run.
        LicenseCheckActivity.slPending = true;
        new Thread(this, "SlLicenseCheck").start();
    }

    @Override
    public void run() {
        byte[] license = null;
        try {
            // A missing or unreadable file leaves license null, and null is what gets verified.
            license = Files.readAllBytes(new File(activity.getFilesDir(), LICENSE_FILE).toPath());
        } catch (Exception e) {
            // no licence file
        }
        LicenseCheckActivity.slLicensed = LicenseCheckActivity.verifySlLicenseBytes(activity, license);
        LicenseCheckActivity.slPending = false;
        activity.runOnUiThread(new Runnable() {
            public void run() {
                LicenseCheckActivity.joinLicenseResults(activity);
            }
        });
    }
}
