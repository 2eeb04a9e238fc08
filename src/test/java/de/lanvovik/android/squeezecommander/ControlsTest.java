/*
 * Drives the main screen's control bar and the now-playing widgets, then checks the player status
 * the server reports after each action. Each step waits through waitFor with a five-second limit,
 * because commands go out on other threads and results only show in later status reads. The steps
 * share one player's state in order: next then previous return to the first track, the repeat and
 * shuffle loops each end on off, and power goes off before switching to the second player. The
 * last part covers a player with relative volume, changes made on the server and pushed to the
 * app, and sync groups.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.SeekBar;

import de.lanvovik.android.squeezecommander.menu.SyncGroup;

/** The now-playing controls (the control bar's, not a player row's) change the stand-in player's state as their labels say. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {

    /**
     * Player id of the second player, used for the relative-volume and sync steps.
     */
    private static final String PORCH = "00:04:20:12:34:03";
    /**
     * Set at the start of the test and read by status() and waitFor().
     */
    private AppHost host;

    private JSONObject status() throws Exception {
        return host.ask(AppHost.KITCHEN, "status", "-", "1");
    }

    private void waitFor(String what, AppHost.Condition condition) throws Exception {
        assertTrue(what, host.runUntil(condition, 5000));
    }

    @Test
    public void controlsChangeThePlayer() throws Exception {
        host = AppHost.start(null, null);
        try {
            View bar = host.main.get().findViewById(R.id.default_controls);
            // the bar starts open and its expand button shows that; a press closes it, another opens it
            ImageButton expand = (ImageButton) bar.findViewById(R.id.expand);
            View big = bar.findViewById(R.id.default_controls_bigadditional);
            // Which icon is shown is read from the resource id the drawable was created from.
            assertEquals(R.drawable.expand_down, Shadows.shadowOf(expand.getDrawable()).getCreatedFromResId());
            expand.performClick();
            waitFor("closed", () -> big.getVisibility() == View.GONE);
            assertEquals(R.drawable.expand_up, Shadows.shadowOf(expand.getDrawable()).getCreatedFromResId());
            expand.performClick();
            waitFor("open", () -> big.getVisibility() == View.VISIBLE);
            bar.findViewById(R.id.next).performClick();
            // Next moves from index 0 to 1 in the playlist.
            waitFor("next", () -> status().getInt("playlist_cur_index") == 1);
            // The screen updates only from a later status, so the shown text is waited for on its
            // own.
            waitFor("song shown", () -> host.text(R.id.artist).equals("Snowfield"));
            bar.findViewById(R.id.prev).performClick();
            waitFor("previous", () -> status().getInt("playlist_cur_index") == 0);

            bar.findViewById(R.id.play).performClick();
            waitFor("pause", () -> status().getString("mode").equals("pause"));
            bar.findViewById(R.id.play).performClick();
            waitFor("play", () -> status().getString("mode").equals("play"));

            int volume = status().getInt("mixer volume");
            // The key event goes to the activity directly; one press raises the volume by 5.
            host.main.get().onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
            waitFor("volume key", () -> status().getInt("mixer volume") == volume + 5);
            SeekBar slider = (SeekBar) bar.findViewById(R.id.volume);
            // Only the end of a drag sends the value, so the listener is called with the progress
            // set beforehand.
            Shadows.shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(withProgress(slider, 30));
            waitFor("volume slider", () -> status().getInt("mixer volume") == 30);

            SeekBar seek = (SeekBar) host.main.get().findViewById(R.id.seek);
            // The player keeps playing after the seek, so the time is checked as at least 120
            // rather than equal.
            Shadows.shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(withProgress(seek, 120));
            waitFor("seek", () -> status().getDouble("time") >= 120);

            RatingBar rating = (RatingBar) host.main.get().findViewById(R.id.rating);
            // Four stars of five come back from the server as 80 percent.
            rating.getOnRatingBarChangeListener().onRatingChanged(rating, 4, true);
            waitFor("rating", () -> host.ask(AppHost.KITCHEN, "trackstat", "getrating", "1").getInt("ratingpercentage") == 80);

            // Each pair is a menu label and the repeat value it sets, ending on off.
            String[][] repeat = {{"Repeat all", "2"}, {"Repeat one", "1"}, {"Repeat off", "0"}};
            for (String[] choice : repeat) {
                host.main.get().findViewById(R.id.repeat).performClick();
                AppHost.choose(choice[0]);
                waitFor(choice[0], () -> status().getInt("playlist repeat") == Integer.parseInt(choice[1]));
            }
            // Same for shuffle: 1 for songs, 2 for albums, 0 for off.
            String[][] shuffle = {{"Shuffle songs", "1"}, {"Shuffle albums", "2"}, {"Shuffle off", "0"}};
            for (String[] choice : shuffle) {
                host.main.get().findViewById(R.id.shuffle).performClick();
                AppHost.choose(choice[0]);
                waitFor(choice[0], () -> status().getInt("playlist shuffle") == Integer.parseInt(choice[1]));
            }

            bar.findViewById(R.id.power).performClick();
            // Power off is reported as 0.
            waitFor("power", () -> status().getInt("power") == 0);

            // a player with relative volume: buttons instead of the slider
            host.selectPlayer(PORCH);
            // stopped: its own time, not the one of the player shown before
            waitFor("Porch's song", () -> host.text(R.id.artist).equals("Return Voyage"));
            // Read once the track is shown: a stopped player must show 0:00, not the time left
            // from the player shown before.
            assertEquals("own time", "0:00", host.text(R.id.time));
            waitFor("buttons", () -> bar.findViewById(R.id.volume_relative).getVisibility() == View.VISIBLE
                    && bar.findViewById(R.id.volume).getVisibility() == View.GONE);
            // This player changes in steps of 5, here from 50 to 55 and back to 50.
            bar.findViewById(R.id.volume_up).performClick();
            waitFor("louder", () -> host.ask(PORCH, "status").getInt("mixer volume") == 55);
            bar.findViewById(R.id.volume_down).performClick();
            waitFor("softer", () -> host.ask(PORCH, "status").getInt("mixer volume") == 50);
            // an empty playlist shows the default cover
            host.ask(PORCH, "playlist", "clear");
            // The change is made directly on the server, so push() is called to pass it on to the
            // app.
            host.server.push();
            // A cleared playlist leaves no cover, and the settings then hold the value default.
            waitFor("default cover", () -> "default".equals(SqueezeCommander.getSettings().getCoverUrl()));
            // synced to Kitchen, Porch keeps its model at each server status, and so its buttons on the players page
            host.ask(AppHost.KITCHEN, "sync", PORCH);
            host.server.push();
            waitFor("synced", () -> {
                // Once the push has arrived, the player's sync group must name Kitchen as its
                // master.
                SyncGroup group = SqueezeCommander.findPlayerEntry(SqueezeCommander.findPlayer(PORCH));
                return group != null && AppHost.KITCHEN.equals(group.getMaster().getPlayerId());
            });
            // a power change comes with a new server status
            host.ask(AppHost.LIVING_ROOM, "power", "0");
            host.server.push();
            waitFor("status", () -> !SqueezeCommander.findPlayer(AppHost.LIVING_ROOM).isPower());
            // selectPlayer returns the view checked here; the step buttons must still be there
            // after the status brought by the power change.
            assertEquals("buttons", View.VISIBLE, host.selectPlayer(PORCH).findViewById(R.id.volume_relative).getVisibility());
        } finally {
            host.stop();
        }
    }

    /**
     * The max is raised first when needed because setProgress clamps to it: a seek to 120 on a bar
     * with max 100 would otherwise read back 100.
     */
    private static SeekBar withProgress(SeekBar bar, int progress) {
        bar.setMax(Math.max(bar.getMax(), progress));
        bar.setProgress(progress);
        return bar;
    }
}
