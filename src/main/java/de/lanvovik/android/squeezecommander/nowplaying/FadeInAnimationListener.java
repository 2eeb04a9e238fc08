/*
 * Animation callback that makes the cover image visible once the fade-in animation has finished.
 * It reaches the image through the fade-out listener's cover runnable.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;
import android.view.animation.Animation;

final class FadeInAnimationListener implements Animation.AnimationListener {
	private FadeOutAnimationListener host;
	
	FadeInAnimationListener(FadeOutAnimationListener host) {
		this.host = host;
	}
	
	@Override
	public final void onAnimationEnd(Animation animation) {
		// Visibility is set only at the end, so the image counts as visible only after the
		// animation completes. The start and repeat callbacks do nothing.
		host.coverRunnable.activity.coverImage.setVisibility(View.VISIBLE);
	}

	@Override
	public final void onAnimationRepeat(Animation animation) {
	}

	@Override
	public final void onAnimationStart(Animation animation) {
	}
}
