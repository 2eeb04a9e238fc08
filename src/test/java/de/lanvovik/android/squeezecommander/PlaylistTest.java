/*
 * Checks the playlist page of MainActivity against player Kitchen's playlist as the server reports
 * it. The steps run in a fixed order and each one starts from the playlist the previous step left.
 * They are: listing, keeping the list across recreation, tap to play, scrolling a long list,
 * dragging, deleting checked rows, saving, and clearing. Results are read back from the server
 * through host.ask rather than from the views, so they prove what the app sent.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;

import de.lanvovik.android.commons.widgets.SpanningLayout;

/** The playlist page: tap plays, drag moves, delete removes the checked rows, clear, save as. */
@RunWith(RobolectricTestRunner.class)
public class PlaylistTest {

    private AppHost host;
    /** The tracks of the album that the test adds to the playlist, in order. */
    private static final String CLUB_MIX = ",Kettle Groove,Aurora (Remix),Tide Machine,Steam";

    private JSONObject status() throws Exception {
        // Asks for entries starting at 0 with room for 10. The test never has more than seven
        // tracks, so every title is in playlist_loop.
        return host.ask(AppHost.KITCHEN, "status", "0", "10");
    }

    /**
     * Joins the server's titles with commas and adds none after the last one. For example, three
     * tracks give "Aurora,Snowfield,Polar Night".
     */
    private String titles() throws Exception {
        JSONArray loop = status().getJSONArray("playlist_loop");
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < loop.length(); i++) {
            all.append(loop.getJSONObject(i).getString("title")).append(i + 1 < loop.length() ? "," : "");
        }
        return all.toString();
    }

    private void waitFor(String what, AppHost.Condition condition) throws Exception {
        // Fails with the given message when the condition does not hold within the 5000 passed to
        // runUntil.
        assertTrue(what, host.runUntil(condition, 5000));
    }

    @Test
    public void playlistIsEditedOnThePlayer() throws Exception {
        host = AppHost.start(null, null);
        try {
            ((SpanningLayout) host.main.get().findViewById(R.id.spanning)).scrollToScreen(2);
            ListView shown = (ListView) host.main.get().findViewById(R.id.screen_playlist).findViewById(android.R.id.list);
            waitFor("listed", () -> StartTest.rows(shown).contains("Polar Night"));
            // turned, the page shows the playlist that it kept, without asking for it again
            int asked = host.server.commands.size();
            host.main.recreate();
            // recreate builds new views, so the list is looked up again instead of using shown.
            ListView list = (ListView) host.main.get().findViewById(R.id.screen_playlist).findViewById(android.R.id.list);
            host.run(1500);
            assertTrue(StartTest.rows(list), StartTest.rows(list).contains("Polar Night"));
            // Among the commands sent after recreation, none may carry the tags:adyNJKjl argument.
            assertFalse(host.server.commands.subList(asked, host.server.commands.size()).toString().contains("tags:adyNJKjl"));
            String rows = StartTest.rows(list);
            // Checks the order by comparing positions of the titles in the row text: Aurora, then
            // Snowfield, then Polar Night.
            assertTrue(rows, rows.indexOf("Aurora") < rows.indexOf("Snowfield") && rows.indexOf("Snowfield") < rows.indexOf("Polar Night"));

            // Row 2 is Polar Night, and tapping it makes the server's current index 2.
            list.performItemClick(list.getChildAt(2), 2, 2);
            waitFor("tap plays", () -> status().getInt("playlist_cur_index") == 2);

            // a playlist longer than the page: a swipe scrolls it and moves nothing
            host.ask(AppHost.KITCHEN, "playlistcontrol", "cmd:add", "album_id:4");
            host.server.push();
            waitFor("longer", () -> StartTest.rows(list).contains("Steam"));
            // Swipes upward from near the bottom to y=10. The title check below proves the swipe
            // scrolled the list without reordering it.
            host.swipe(list, 100, list.getHeight() - 10, 10, 0);
            assertTrue("scrolled", list.getFirstVisiblePosition() > 0);
            assertTrue(titles(), titles().equals("Aurora,Snowfield,Polar Night" + CLUB_MIX));

            // the first row dragged by its handle below the third
            list.setSelection(0);
            // Lets the list lay out after setSelection, so getChildAt(2) is the third row.
            host.run(200);
            // Drags row 0 to 5 pixels inside the third row. Aurora then ends up after Polar Night,
            // as the next check expects.
            host.drag(list, 0, list.getChildAt(2).getTop() + 5, 0);
            waitFor("drag moves", () -> titles().equals("Snowfield,Polar Night,Aurora" + CLUB_MIX));

            host.main.get().findViewById(R.id.edit).performClick();
            host.run(300);
            // In edit mode, a tap on row 1 (Polar Night after the drag) checks the row instead of
            // playing it.
            list.performItemClick(list.getChildAt(1), 1, 1);
            host.main.get().findViewById(R.id.delete).performClick();
            waitFor("delete removes the checked row", () -> titles().equals("Snowfield,Aurora" + CLUB_MIX));

            host.main.get().findViewById(R.id.save).performClick();
            AlertDialog save = (AlertDialog) ShadowDialog.getLatestDialog();
            ((EditText) save.findViewById(R.id.playlist_name)).setText("Kept");
            save.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // An empty player id asks the server for its saved playlists, which must now include
            // "Kept".
            waitFor("saved", () -> host.ask("", "playlists", "0", "10").toString().contains("Kept"));

            // nothing checked: delete asks to clear the whole playlist
            host.main.get().findViewById(R.id.delete).performClick();
            host.run(200);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            waitFor("cleared", () -> status().getInt("playlist_tracks") == 0);
        } finally {
            // Stopped even when an assertion fails, so the next test starts with nothing left
            // running.
            host.stop();
        }
    }
}
