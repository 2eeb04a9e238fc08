/*
 * SqueezeCommander.setCurrentPlayer posts this to the main thread. When it runs, it reads the
 * listener registered at that moment, not at posting time, and skips the call if none is set.
 */
package de.lanvovik.android.squeezecommander;

import de.lanvovik.android.squeezecommander.callbacks.SelectionListener;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;

/**
 * Calls onPlayerChanged with the new player. The player may be null.
 */
final class PlayerChangedRunnable implements Runnable {
  private PlayerModel player;

  PlayerChangedRunnable(PlayerModel player) {
    this.player = player;
  }

  @Override
  public final void run() {
    SqueezeCommander app = SqueezeCommander.getInstance();
    SelectionListener l = app.listener;
    if (l != null) {
      l.onPlayerChanged(player);
    }
  }
}
