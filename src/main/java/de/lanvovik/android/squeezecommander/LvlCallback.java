/*
 * Store licence callback that writes its outcome into LicenseCheckActivity's static flags and then
 * calls joinLicenseResults.
 */
package de.lanvovik.android.squeezecommander;

import com.android.vending.licensing.LicenseCheckerCallback;

/** Receives the LVL answer, records it in the licence flags and joins it with the SL check. */
final class LvlCallback implements LicenseCheckerCallback {
    private final LicenseCheckActivity activity;

    LvlCallback(LicenseCheckActivity activity) {
        this.activity = activity;
    }

    @Override
    public void allow() {
        LicenseCheckActivity.lvlAllowed = true;
        // The pending flag is cleared before joining, so the join sees this check as finished.
        LicenseCheckActivity.lvlPending = false;
        LicenseCheckActivity.joinLicenseResults(activity);
    }

    @Override
    public void dontAllow() {
        LicenseCheckActivity.lvlAllowed = false;
        LicenseCheckActivity.lvlFailed = true;
        LicenseCheckActivity.lvlPending = false;
        LicenseCheckActivity.joinLicenseResults(activity);
    }
}
