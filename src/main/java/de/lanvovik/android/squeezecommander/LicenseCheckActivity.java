/*
 * Runs two license checks for activities that extend this class: the market licensing library
 * check and a check of a license blob through SqueezeLicenseChecker. startLicenseCheck starts
 * both, the second through SlLicenseCheckTask. Progress lives in public static flags that every
 * instance in the process shares. Callers join the results through joinLicenseResults, which
 * notifies SqueezeCommander once the market check is neither allowed nor pending. Subclasses also
 * get one fixed dialog that offers to buy or quit.
 */
package de.lanvovik.android.squeezecommander;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;

import com.android.vending.licensing.AESObfuscator;
import com.android.vending.licensing.LicenseChecker;
import com.android.vending.licensing.LicenseCheckerCallback;
import com.android.vending.licensing.ServerManagedPolicy;

public abstract class LicenseCheckActivity extends Activity {
    public static boolean slLicensed = false;

    private LicenseChecker licenseChecker;

    private LicenseCheckerCallback licenseCheckerCallback;

    private Handler handler;
    /**
     * Static and shared process-wide, so a second activity sees and overwrites the same state.
     */
    public static boolean lvlChecking = false;
    public static boolean lvlAllowed = false;
    public static boolean slPending = false;
    public static boolean lvlFailed = false;
    public static boolean lvlPending = false;

    // Salt for the obfuscator; use your own random bytes.
    private static final byte[] SALT = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Static entry point for helper classes. The work runs in a synchronized instance method, so
     * concurrent joins on one activity run one at a time.
     */
    static void joinLicenseResults(LicenseCheckActivity activity) {
        activity.reportJoinedResults();
    }

    static boolean verifySlLicense(LicenseCheckActivity activity, String license) {
        if (license == null || license.length() == 0) {
            return false;
        }
        // getBytes uses the platform default charset. A null or empty string returns false without
        // creating a checker.
        return activity.checkSlLicense(license.getBytes());
    }

    static boolean verifySlLicenseBytes(LicenseCheckActivity activity, byte[] license) {
        return activity.checkSlLicense(license);
    }

    protected final void startLicenseCheck() {
        // Created here, so the handler is bound to the thread that calls startLicenseCheck.
        this.handler = new Handler();
        // The device id keys the policy's cached-response encryption, so cached results only
        // decrypt on the same device and package.
        String string = Settings.Secure.getString(getContentResolver(), String.valueOf(SqueezeCommander.getSecureSettingsPrefix()) + "android_id");
        this.licenseCheckerCallback = new LvlCallback(this);
        this.licenseChecker = new LicenseChecker(this, new ServerManagedPolicy(this, new AESObfuscator(SALT, getPackageName(), string)), "YOUR_BASE64_PUBLIC_KEY");
        lvlChecking = false;
        lvlAllowed = true;
        // checkAccess returns at once; its result arrives later through LvlCallback.
        this.licenseChecker.checkAccess(this.licenseCheckerCallback);
        lvlFailed = false;
        lvlPending = true;
        new SlLicenseCheckTask(this).start(null);
    }

    @Override // android.app.Activity
    protected Dialog onCreateDialog(int id) {
        // The id is ignored, so every requested dialog is this unlicensed prompt. Because it is
        // non-cancelable, the back button only reaches the key listener.
        return new AlertDialog.Builder(this).setTitle(R.string.UNLICENSED_DIALOG_TITLE).setMessage(R.string.UNLICENSED_DIALOG_BODY).setPositiveButton(R.string.BUY_BUTTON, new BuyButtonListener(this)).setNegativeButton(R.string.QUIT_BUTTON, new QuitButtonListener(this)).setCancelable(false).setOnKeyListener(new DialogKeyListener(this)).create();
    }

    @Override // android.app.Activity
    protected void onDestroy() {
        super.onDestroy();
        // The checker is null when startLicenseCheck never ran. Otherwise onDestroy releases the
        // checker's connection to the licensing service.
        if (this.licenseChecker != null) {
            this.licenseChecker.onDestroy();
        }
    }

    private boolean checkSlLicense(byte[] bArr) {
        boolean valid = false;
        com.license.check.SqueezeLicenseChecker squeezeLicenseChecker = new com.license.check.SqueezeLicenseChecker("de.lanvovik.android.squeezecommander", "YOUR_LICENSE_SECRET", this);
        // A null or empty blob is never loaded and counts as invalid.
        if (bArr != null && bArr.length != 0) {
            try {
                squeezeLicenseChecker.load(bArr);
                // Valid only when load succeeds and yields a license. Any exception from load
                // counts as invalid.
                if (squeezeLicenseChecker.getLicense() != null) {
                    valid = true;
                }
            } catch (Exception ex) {
                Log.i("LCA", "Checking SL license ERROR");
                ex.printStackTrace();
            }
        }
        return valid;
    }

    // Reports once both license checks have finished.
    private synchronized void reportJoinedResults() {
        // Acts only when the market check is neither allowed nor pending. Every other call is a
        // silent no-op, so repeated joins are harmless. The joined value only appears in the log.
        if (!lvlAllowed && !lvlPending) {
            int joined;
            if (slLicensed || slPending) {
                joined = 1;
            } else if (lvlAllowed || lvlPending) {
                joined = 0;
            } else {
                joined = -1;
            }
            Log.i("LCA", "JoinedLicenseResults: " + getPrimaryLicenseState() + "/" + getSecondaryLicenseState() + " = " + joined);
            SqueezeCommander.onLicenseResults();
        }
    }

    /**
     * Returns 0 if market access is allowed, else 1 if the blob license is valid, else -1.
     */
    public static int getPrimaryLicenseState() {
        if (lvlAllowed) {
            return 0;
        }
        return slLicensed ? 1 : -1;
    }

    /**
     * Returns 0 while the market check is pending, else 1 if the blob check is pending, else -1.
     */
    public static int getSecondaryLicenseState() {
        if (lvlPending) {
            return 0;
        }
        return slPending ? 1 : -1;
    }
}
