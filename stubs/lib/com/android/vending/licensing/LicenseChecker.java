/*
 * Stand-in for the licensing library (not the real one). There is no licence server here, so the
 * check always refuses: the callback is told "don't allow", later on the main thread, as the real
 * check answers after checkAccess has returned.
 */
package com.android.vending.licensing;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class LicenseChecker {

    public LicenseChecker(Context context, ServerManagedPolicy policy, String publicKey) {
    }

    public void checkAccess(final LicenseCheckerCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.dontAllow();
            }
        });
    }

    /**
     * Does nothing here; the library's checker unbinds from the licensing service.
     */
    public void onDestroy() {
    }
}
