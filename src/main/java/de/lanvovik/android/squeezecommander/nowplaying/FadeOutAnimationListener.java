/*
 * Second step of the cover swap started by CoverArtUpdateRunnable. When the fade-out ends, it
 * hides and clears the cover image. If a new bitmap exists, it sets that bitmap with the
 * configured scale type and starts a fade-in handled by CoverFadeInListener. Start and repeat
 * events do nothing.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import de.lanvovik.android.squeezecommander.R;

final class FadeOutAnimationListener
		implements Animation.AnimationListener {
	final CoverArtUpdateRunnable coverRunnable;

	FadeOutAnimationListener(CoverArtUpdateRunnable coverArtUpdateRunnable) {
		this.coverRunnable = coverArtUpdateRunnable;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		this.coverRunnable.activity.coverImage.setVisibility(View.INVISIBLE);
		this.coverRunnable.activity.coverImage.setImageBitmap(null);
		// A null bitmap leaves the cover hidden and empty, with no fade-in.
		if (this.coverRunnable.bitmap != null) {
			this.coverRunnable.activity.coverImage.setScaleType(MainActivity.settings.getCoverArtScaleType());
			this.coverRunnable.activity.coverImage.setImageBitmap(coverRunnable.bitmap);
			Animation inAnim = AnimationUtils.loadAnimation(coverRunnable.activity.coverImage.getContext(),
					R.anim.fade_in_250);
			inAnim.setAnimationListener(new CoverFadeInListener(this.coverRunnable));
			coverRunnable.activity.coverImage.clearAnimation();
			coverRunnable.activity.coverImage.startAnimation(inAnim);
		}

	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
