/*
 * Gallery adapter over a fixed set of drawable covers. load decodes every cover once into its own
 * ImageView, and getView hands out those same views. The count is 0 until load has run.
 */
package de.lanvovik.android.squeezecommander.coverflow;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import de.lanvovik.android.squeezecommander.R;

/** The demo's covers: one ImageView a cover, sized so that CoverFlow can transform it. */
final class CoverFlowAdapter extends BaseAdapter {
	private static final int[] COVERS = {R.drawable.defaultcover300, R.drawable.homemenu_albums,
			R.drawable.homemenu_artists, R.drawable.homemenu_genres, R.drawable.homemenu_years,
			R.drawable.homemenu_playlists, R.drawable.homemenu_newmusic, R.drawable.homemenu_radio};
	private final Context context;
	/**
	 * This is used only for its resources. The covers are decoded from this context's resources,
	 * while the views belong to the other context.
	 */
	private final Context resources;
	private ImageView[] images = new ImageView[0];

	CoverFlowAdapter(Context context, Context resources) {
		this.context = context;
		this.resources = resources;
	}

	/** Decodes the covers. */
	void load() {
		images = new ImageView[COVERS.length];
		for (int i = 0; i < COVERS.length; i++) {
			ImageView image = new ImageView(context);
			image.setImageBitmap(BitmapFactory.decodeResource(resources.getResources(), COVERS[i]));
			// Each view is 150 by 150 pixels, and FIT_XY stretches the bitmap to fill it whatever
			// its shape.
			image.setLayoutParams(new Gallery.LayoutParams(150, 150));
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			images[i] = image;
		}
	}

	@Override
	public int getCount() {
		return images.length;
	}

	@Override
	public Object getItem(int position) {
		// The item is the position itself, boxed as an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, and each position always returns its own prebuilt view.
		return images[position];
	}
}
