package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;

import de.lanvovik.android.commons.widgets.SpanningLayout;

/** The players page syncs two players into a group and takes them out of it again. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    static final String KITCHEN = "00:04:20:12:34:01", LIVING_ROOM = "00:04:20:12:34:02";

    @Test
    public void playersAreSyncedAndUnsynced() throws Exception {
        AppHost host = AppHost.start(null, null);
        try {
            ((SpanningLayout) host.main.get().findViewById(R.id.spanning)).scrollToScreen(0);
            host.run(200);
            host.main.get().findViewById(R.id.edit).performClick();
            host.main.get().findViewById(R.id.checkall).performClick();
            host.main.get().findViewById(R.id.sync).performClick();
            host.run(300);
            AlertDialog master = (AlertDialog) ShadowDialog.getLatestDialog();
            master.getListView().performItemClick(null, 0, 0);
            assertTrue("synced", host.runUntil(() -> KITCHEN.equals(((JSONObject) host.server.library
                    .execute(LIVING_ROOM, Arrays.asList("status", "-", "1"))).optString("sync_master")), 5000));

            host.main.get().findViewById(R.id.checkall).performClick();
            host.main.get().findViewById(R.id.unsync).performClick();
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("unsynced", host.runUntil(() -> !((JSONObject) host.server.library
                    .execute(LIVING_ROOM, Arrays.asList("status", "-", "1"))).has("sync_master"), 5000));
        } finally {
            host.stop();
        }
    }
}
