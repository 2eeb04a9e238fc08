/*
 * Runnable that calls refresh on the owner of the given CountCallback when run.
 */
package de.lanvovik.android.squeezecommander.loader;

final class RefreshRunnable implements Runnable {
    private CountCallback holder;

    RefreshRunnable(CountCallback countCallback) {
        this.holder = countCallback;
    }

    @Override
    public final void run() {
        this.holder.owner.refresh();
    }
}
