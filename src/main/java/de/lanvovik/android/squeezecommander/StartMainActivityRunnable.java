/*
 * Fallback that connectCurrentServer posts 20 seconds after the saved player could not be found.
 * It takes the registry's current player, stores it as the saved player, closes dialog 4 and
 * selects it. When no player exists and currentActivity is set, it starts MainActivity from that
 * activity with the snapScreen and scrollScreen extras.
 */
package de.lanvovik.android.squeezecommander;

import android.content.Intent;

import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;
import de.lanvovik.android.squeezecommander.util.Helper;

final class StartMainActivityRunnable implements Runnable {
  @Override
  public final void run() {
    PlayerModel p = SqueezeCommander.playerRegistry.findCurrentPlayer();
    SqueezeCommander.getSettings().setPlayerId(SqueezeCommander.instance, p);
    Helper.removeDialogOnUiThread(4);
    SqueezeCommander.setCurrentPlayer(p);
    if (p == null) {
      if (SqueezeCommander.currentActivity != null) {
        try {
          Intent intent = new Intent(SqueezeCommander.getInstance(), MainActivity.class);
          intent.putExtra("snapScreen", 0);
          intent.putExtra("scrollScreen", true);
          SqueezeCommander.currentActivity.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
  }
}
