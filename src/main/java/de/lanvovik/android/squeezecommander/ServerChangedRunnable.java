/*
 * Carries the server chosen in setCurrentPlayer. When run on the main thread, it passes that
 * server, possibly null, to the current SelectionListener, and does nothing if no listener is set.
 */
package de.lanvovik.android.squeezecommander;

import de.lanvovik.android.squeezecommander.callbacks.SelectionListener;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

final class ServerChangedRunnable implements Runnable {
  private ServerModel server;
  ServerChangedRunnable(ServerModel server) {
    this.server = server;
  }

  @Override
  public final void run() {
    SqueezeCommander app = SqueezeCommander.getInstance();
    SelectionListener l = app.listener;
    if (l != null) {
      l.onServerChanged(server);
    }
  }
}
