/*
 * Reflects a ListMenu's load lifecycle in its views: onStart shows the loading notice and fades in
 * the loading panel with the screen's message, onProgress updates the bar and title, and onFinish
 * hides the notice and fades the panel out.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.loader.LoadListener;
import de.lanvovik.android.squeezecommander.util.Helper;

final class LoadStateListener implements LoadListener {
    private ListMenu menu;

    LoadStateListener(ListMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onProgress(int percentage) {
        this.menu.loadingNotice.setVisibility(View.GONE);
        // A percentage of 0 or below leaves the bar where it is.
        if (this.menu.loadingProgress != null && percentage > 0) {
            this.menu.loadingProgress.setProgress(percentage);
        }
        // The adapter's title is adopted only while the screen has none, so an already set title
        // is kept.
        if (this.menu.title == null && this.menu.adapter != null && this.menu.adapter.getTitle() != null) {
            this.menu.setTitle(this.menu.adapter.getTitle());
        }
        // Gives subclasses their progress hook after the shared widgets are updated.
        this.menu.onLoadProgress(percentage);
    }

    @Override
    public final void onStart() {
        this.menu.loadingNotice.setVisibility(View.VISIBLE);
        if (this.menu.loadingView != null) {
            Helper.fadeIn(this.menu.loadingView, R.anim.push_bottom_in);
        }
        if (this.menu.loadingText != null) {
            this.menu.loadingText.setText(this.menu.getLoadingMessage());
        }
    }

    @Override
    public final void onFinish() {
        this.menu.loadingNotice.setVisibility(View.GONE);
        if (this.menu.loadingView != null) {
            Helper.fadeTo(this.menu.loadingView, true, R.anim.push_bottom_out);
        }
    }
}
