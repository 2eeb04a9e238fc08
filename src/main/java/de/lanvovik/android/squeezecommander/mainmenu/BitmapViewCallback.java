/*
 * Receives a bitmap loaded for a view and shows it there when the view is an ImageView; a null
 * view, any other view type and the flags argument are ignored.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;

final class BitmapViewCallback implements ViewBitmapListener {

	private BrowseAdapter owner;

	BitmapViewCallback(BrowseAdapter outer) {
		this.owner = outer;
	}

	@Override
	public void onViewBitmapLoaded(Bitmap bitmap, View v, Object flags) {
		if ((v != null) && (v instanceof ImageView)) {
			((ImageView) v).setImageBitmap(bitmap);
		}
	}
}
