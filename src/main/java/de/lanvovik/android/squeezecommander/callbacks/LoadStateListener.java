/*
 * A pair of callbacks marking the start and end of a load.
 */
package de.lanvovik.android.squeezecommander.callbacks;

public interface LoadStateListener {
    void onLoadStart();
    void onLoadEnd();
}
