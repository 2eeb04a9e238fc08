/*
 * Stand-in for the second licence library (not the real one). It knows no valid licence, so a
 * loaded licence never checks out and getLicense() gives null.
 */
package com.license.check;

import android.content.Context;

public class SqueezeLicenseChecker {

    public SqueezeLicenseChecker(String packageName, String secret, Context context) {
    }

    public void load(byte[] licence) {
    }

    public Object getLicense() {
        return null;
    }
}
