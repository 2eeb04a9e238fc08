/*
 * Shows a new cover bitmap, fading it when animations are enabled and page 1 is current, targeted
 * or mid-scroll. A visible cover first fades out, and FadeOutAnimationListener then sets the
 * bitmap and fades it in. A hidden cover gets the bitmap at once and fades in. Without animation
 * the bitmap is simply set.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.graphics.Bitmap;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.lanvovik.android.squeezecommander.R;

final class CoverArtUpdateRunnable
		implements Runnable {

	final MainActivity activity;
	final Bitmap bitmap;

	CoverArtUpdateRunnable(MainActivity activity, Bitmap bitmap) {
		this.activity = activity;
		this.bitmap = bitmap;
	}

	@Override
	public void run() {
		// Animate only if page 1 is the current page or the scroll target, or a scroll is running;
		// any other state sets the image instantly.
		if (MainActivity.settings.isUseAnimations() && (this.activity.spanningLayout.getCurrentPage() == 1 || this.activity.spanningLayout.getTargetPage() == 1 || this.activity.spanningLayout.isScrolling())) {
			// fade out
			if (this.activity.coverImage.getVisibility() == View.VISIBLE) {
				Animation outAnim = AnimationUtils.loadAnimation(this.activity.coverImage.getContext(),
						R.anim.fade_out_250);
				outAnim.setAnimationListener(new FadeOutAnimationListener(this));
				this.activity.coverImage.clearAnimation();
				this.activity.coverImage.startAnimation(outAnim);
			} else { // fade in
				this.activity.coverImage.setImageBitmap(null);
				this.activity.coverImage.setScaleType(MainActivity.settings.getCoverArtScaleType());
				this.activity.coverImage.setImageBitmap(bitmap);
				Animation inAnim = AnimationUtils.loadAnimation(this.activity.coverImage.getContext(),
						R.anim.fade_in_250);
				inAnim.setAnimationListener(new CoverFadeInListener(this));
				this.activity.coverImage.clearAnimation();
				this.activity.coverImage.startAnimation(inAnim);
			}
		} else {
			// A null bitmap here just leaves the cover empty.
			this.activity.coverImage.setImageBitmap(null);
			this.activity.coverImage.setScaleType(MainActivity.settings.getCoverArtScaleType());
			this.activity.coverImage.setImageBitmap(bitmap);
		}
	}


}
