package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import de.lanvovik.android.commons.widgets.SpanningLayout;

/** The playlist page: tap plays, drag moves, delete removes the checked rows, clear, save as. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private AppHost host;

    private JSONObject status() throws Exception {
        return host.ask(AppHost.KITCHEN, "status", "0", "10");
    }

    private String titles() throws Exception {
        JSONArray loop = status().getJSONArray("playlist_loop");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < loop.length(); i++) {
            all.append(loop.getJSONObject(i).getString("title")).append(i + 1 < loop.length() ? "," : "");
        }
        return all.toString();
    }

    private void waitFor(String what, AppHost.Condition condition) throws Exception {
        assertTrue(what, host.runUntil(condition, 5000));
    }

    private void touch(View view, int action, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, 20, y, 0));
    }

    @Test
    public void playlistIsEditedOnThePlayer() throws Exception {
        host = AppHost.start(null, null);
        try {
            ((SpanningLayout) host.main.get().findViewById(R.id.spanning)).scrollToScreen(2);
            ListView list = (ListView) host.main.get().findViewById(R.id.screen_playlist).findViewById(android.R.id.list);
            waitFor("listed", () -> StartTest.rows(list).contains("Polar Night"));
            String rows = StartTest.rows(list);
            assertTrue(rows, rows.indexOf("Aurora") < rows.indexOf("Snowfield") && rows.indexOf("Snowfield") < rows.indexOf("Polar Night"));

            list.performItemClick(list.getChildAt(2), 2, 2);
            waitFor("tap plays", () -> status().getInt("playlist_cur_index") == 2);

            // drag the first row below the last one
            View first = list.getChildAt(0), last = list.getChildAt(2);
            touch(list, MotionEvent.ACTION_DOWN, first.getTop() + 5);
            touch(list, MotionEvent.ACTION_MOVE, first.getBottom() + 5);
            touch(list, MotionEvent.ACTION_MOVE, last.getTop() + 5);
            touch(list, MotionEvent.ACTION_UP, last.getTop() + 5);
            waitFor("drag moves", () -> titles().equals("Snowfield,Polar Night,Aurora"));

            host.main.get().findViewById(R.id.edit).performClick();
            host.run(300);
            list.performItemClick(list.getChildAt(1), 1, 1);
            host.main.get().findViewById(R.id.delete).performClick();
            waitFor("delete removes the checked row", () -> titles().equals("Snowfield,Aurora"));

            host.main.get().findViewById(R.id.save).performClick();
            AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) save.findViewById(R.id.playlist_name)).setText("Kept");
            save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("saved", () -> host.ask("", "playlists", "0", "10").toString().contains("Kept"));

            // nothing checked: delete asks to clear the whole playlist
            host.main.get().findViewById(R.id.delete).performClick();
            host.run(200);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("cleared", () -> status().getInt("playlist_tracks") == 0);
        } finally {
            host.stop();
        }
    }
}
