/*
 * Drives the players page against three players and checks each effect in the server's status for
 * Living Room. The steps are selection, power, volume, scrolling, syncing by drag, unsyncing and
 * syncing through edit mode, and they run in order. The drag step relies on the scroll position
 * and rows left by the steps before it.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;


/**
 * The players page: a tapped player becomes the current one, each player row switches its power
 * and sets its volume, the page scrolls, a player dragged onto another joins it, and players are taken out of
 * a group and synced into one again.
 */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {


    static JSONObject status(AppHost host, String player) throws Exception {
        // Asks for one entry of that player's status. The test reads only power, mixer volume and
        // sync_master from it.
        return host.ask(player, "status", "-", "1");
    }

    @Test
    public void playersAreSyncedAndUnsynced() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            View livingRoom = host.selectPlayer(AppHost.LIVING_ROOM);
            TextView controlsName = (TextView) host.main.get().findViewById(R.id.default_controls).findViewById(R.id.playername);
            // Waits for both the controls' name and the app's current player, since they may
            // change at different times.
            assertTrue("selected", host.runUntil(() -> controlsName.getText().toString().equals("Living Room")
                    && AppHost.LIVING_ROOM.equals(SqueezeCommander.getCurrentPlayer().getPlayerId()), 5000));
            livingRoom.findViewById(R.id.togglepower).performClick();
            // Power 0 in the status means the toggle switched Living Room off.
            assertTrue("power", host.runUntil(() -> status(host, AppHost.LIVING_ROOM).getInt("power") == 0, 5000));
            SeekBar volume = (SeekBar) livingRoom.findViewById(R.id.volume);
            volume.setProgress(20);
            // setProgress alone sends nothing. Calling the listener's stop-tracking step, as
            // lifting a finger would, makes the app send volume 20.
            Shadows.shadowOf(volume).getOnSeekBarChangeListener().onStopTrackingTouch(volume);
            assertTrue("volume", host.runUntil(() -> status(host, AppHost.LIVING_ROOM).getInt("mixer volume") == 20, 5000));

            // three players with their volume rows are longer than the page: a swipe scrolls it
            android.widget.ListView players = host.playersPage();
            host.swipe(players, 200, players.getHeight() - 10, 10, 0);
            assertTrue("scrolled", players.getFirstVisiblePosition() > 0);
            // Not synced before the drag, so the next check shows the drag did it.
            assertTrue("nothing synced", !status(host, AppHost.LIVING_ROOM).has("sync_master"));
            // Living Room dragged by its handle onto Kitchen's row joins Kitchen
            players.setSelection(2);
            // Lets the list lay out after setSelection, so child 4 and child 0 are the rows the
            // drag expects.
            host.run(200);
            // Drags child 4, Living Room's handle, to half of the first visible row's bottom,
            // which lands on Kitchen's row.
            host.drag(players, 4, players.getChildAt(0).getBottom() / 2, 0);
            assertTrue("synced by drag", host.runUntil(() -> AppHost.KITCHEN.equals(status(host, AppHost.LIVING_ROOM).optString("sync_master")), 5000));

            host.main.get().findViewById(R.id.edit).performClick();
            host.main.get().findViewById(R.id.checkall).performClick();
            host.main.get().findViewById(R.id.unsync).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // Checking all players and confirming unsync removes sync_master from Living Room.
            assertTrue("unsynced", host.runUntil(() -> !status(host, AppHost.LIVING_ROOM).has("sync_master"), 5000));

            // All players are checked again before sync.
            host.main.get().findViewById(R.id.checkall).performClick();
            host.main.get().findViewById(R.id.sync).performClick();
            host.run(300);
            AlertDialog master = (AlertDialog) ShadowDialog.getLatestDialog();
            // The first entry in the master list is Kitchen, which the next check confirms as
            // Living Room's sync master.
            master.getListView().performItemClick(null, 0, 0);
            assertTrue("synced", host.runUntil(() -> AppHost.KITCHEN.equals(status(host, AppHost.LIVING_ROOM).optString("sync_master")), 5000));
        } finally {
            host.stop();
        }
    }
}
