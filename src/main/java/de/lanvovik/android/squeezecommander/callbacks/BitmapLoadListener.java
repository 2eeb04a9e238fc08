/*
 * Callback that receives a Bitmap together with an id string.
 */
package de.lanvovik.android.squeezecommander.callbacks;

import android.graphics.Bitmap;

public interface BitmapLoadListener {
    void onBitmapLoaded(Bitmap b, String id);
}
