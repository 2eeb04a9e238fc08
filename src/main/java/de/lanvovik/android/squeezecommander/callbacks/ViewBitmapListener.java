/*
 * Callback that receives a Bitmap together with a View and a data object.
 */
package de.lanvovik.android.squeezecommander.callbacks;

import android.graphics.Bitmap;
import android.view.View;

public interface ViewBitmapListener {
    void onViewBitmapLoaded(Bitmap b, View v, Object data);
}
