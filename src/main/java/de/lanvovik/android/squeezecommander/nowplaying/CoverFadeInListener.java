/*
 * Callback for the cover fade-in animation. When the animation ends, it makes the now-playing
 * cover image visible, reaching the activity through the CoverArtUpdateRunnable. Start and repeat
 * events are ignored.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.view.animation.Animation;

final class CoverFadeInListener
		implements Animation.AnimationListener {
	private CoverArtUpdateRunnable coverRunnable;

	CoverFadeInListener(CoverArtUpdateRunnable coverArtUpdateRunnable) {
		this.coverRunnable = coverArtUpdateRunnable;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Marking the cover visible at the end makes the next cover update take the fade-out path.
		this.coverRunnable.activity.coverImage.setVisibility(View.VISIBLE);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {

	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
