/*
 * Runnable that, when run, calls isNotConnected on the item it was built with.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

final class RefreshRunnable implements Runnable {

    private SearchableMenuItem target;

    RefreshRunnable(final SearchableMenuItem target) {
        this.target = target;
    }

    @Override
    public final void run() {
        target.isNotConnected();
    }
}
