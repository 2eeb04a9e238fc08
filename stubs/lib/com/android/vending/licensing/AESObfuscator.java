/*
 * Stand-in for the licensing library (not the real one): the obfuscator the policy is built with.
 * The stand-in server never answers, so nothing is stored.
 */
package com.android.vending.licensing;

public class AESObfuscator {

    public AESObfuscator(byte[] salt, String applicationId, String deviceId) {
    }
}
