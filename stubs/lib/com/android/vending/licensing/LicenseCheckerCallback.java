/*
 * Stand-in for the licensing library (not the real one): what a licence check reports back.
 */
package com.android.vending.licensing;

/**
 * Declares no applicationError method, unlike the library's callback interface.
 */
public interface LicenseCheckerCallback {

    void allow();

    void dontAllow();
}
