package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;

import de.lanvovik.android.squeezecommander.callbacks.ViewBitmapListener;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.common.NetworkUtils;

/**
 * @see ItemCursorAdapter
 */
public abstract class BrowseAdapter implements ViewBitmapListener {

	/**
	 * @see LayoutInflater
	 */
	protected LayoutInflater inflater;

	/**
	 * The context where the list associated with this adapter is running.
	 */
	protected Context context;

	/**
	 * @param context
	 *            The context where the list associated with this adapter is
	 *            running
	 * @param inflater
	 *            The LayoutInflater used to inflate defaults views and layouts
	 */
	public BrowseAdapter(Context context, LayoutInflater inflater) {
		this.context = context;
		this.inflater = inflater;
	}

	/**
	 * Bitmaps can arrive after a view has been recycled for another row. A bitmap is applied only
	 * while the view's tag still equals the tag it was loaded for.
	 */
	@Override
	public final void onViewBitmapLoaded(Bitmap bitmap, View view,
			Object loadingTag) {
		/* Only set the bitmap if the view still shows the item it was loaded for */
		if (view != null && view != null && view instanceof BrowseItem
				&& NetworkUtils.equalsNullSafe(view.getTag(), loadingTag)) {
			((BrowseItem) view).setIcon(bitmap);
		}
	}

}
