/*
 * Receives a cover bitmap requested by ListMenu.showCover and puts it in the cover view, hiding
 * the loading notice.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.graphics.Bitmap;
import android.view.View;

import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;

final class CoverLoadCallback implements ViewBitmapListener {
    private ListMenu menu;

    CoverLoadCallback(ListMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onViewBitmapLoaded(Bitmap bitmap, View v, Object externalData) {
        // showCover stores the cover URL as the view's tag and passes it as externalData, so a
        // bitmap from an earlier request no longer matches and is dropped.
        if (externalData != null && v != null && externalData.equals(v.getTag())) {
            this.menu.coverView.setImageBitmap(bitmap);
            this.menu.loadingNotice.setVisibility(View.GONE);
        }
    }
}
