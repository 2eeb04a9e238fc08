/*
 * Checks the home menu's item kinds against the test host's server, which records each value it
 * receives in a settings map read back through setting. Each step taps or edits a row that
 * LibraryScreens builds, then polls the server until the expected value arrives. Because back
 * returns only one level, the steps follow the menu's levels in order. The second test moves rows
 * in edit mode with the host's drag helper, then reads the stored menu weights through a new
 * AppSettings.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ListView;


/**
 * The home menu's items: a text input sends the text, a go opens the server's list, where each kind
 * of item sends its new state; the home menu reorders by drag and keeps the order.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {

    /**
     * Set at the start of each test, so setting and the lambdas reach that test's host and
     * screens.
     */
    private AppHost host;
    private LibraryScreens library;

    /**
     * The last value the server stored under the name, or null while none has arrived.
     */
    private String setting(String name) {
        return host.server.library.settings.get(name);
    }

    @Test
    public void settingsItemsSendTheirState() throws Exception {
        host = AppHost.start(null, null);
        try {
            library = LibraryScreens.open(host);
            assertTrue("home", host.runUntil(() -> library.shows("Settings"), 10000));
            library.tap("Settings");
            assertTrue("settings", host.runUntil(() -> library.shows("Advanced settings") && library.shows("Player settings"), 5000));

            // a text input in the menu sends the text typed
            library.tap("Advanced settings");
            assertTrue("advanced", host.runUntil(() -> library.shows("Player name tag"), 10000));
            View text = library.row("Player name tag");
            ((EditText) text.findViewById(R.id.textinput)).setText("Den");
            text.findViewById(R.id.go).performClick();
            assertTrue("text", host.runUntil(() -> "Den".equals(setting("text")), 5000));

            // a go opens the server's list, where a checkbox, a radio choice, a slider, a do and a time item send what they say
            library.back();
            assertTrue("settings again", host.runUntil(() -> library.shows("Player settings"), 5000));
            library.tap("Player settings");
            assertTrue("player settings", host.runUntil(() -> library.shows("Audio"), 5000));
            library.tap("Audio");
            assertTrue("audio " + library.shown(), host.runUntil(() -> library.shows("Crossfade") && library.shows("Alarm time"), 10000));
            // The checkbox is clicked through its browseitem view rather than the row, and the
            // toggle sends "1".
            library.row("Crossfade").findViewById(R.id.browseitem).performClick();
            assertTrue("checkbox", host.runUntil(() -> "1".equals(setting("checkbox")), 5000));
            library.row("Sleep 30 min").performClick();
            assertTrue("radio", host.runUntil(() -> "2".equals(setting("radio")), 5000));
            SeekBar slider = (SeekBar) library.row("Current value").findViewById(R.id.slider);
            slider.setProgress(7);
            // setProgress alone sends nothing; calling the listener's stop-tracking method, as
            // when a finger lifts, sends 7.
            Shadows.shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            assertTrue("slider", host.runUntil(() -> "7".equals(setting("slider")), 5000));
            library.tap("Flat bass");
            // The do item writes the same slider setting, here to 5.
            assertTrue("do", host.runUntil(() -> "5".equals(setting("slider")), 5000));
            library.tap("Alarm time");
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            // Picks 08:15 before confirming, so the positive button sends that time.
            picker.updateTime(8, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            // The time is sent in seconds since midnight: 8 * 3600 + 15 * 60 = 29700.
            assertTrue("time", host.runUntil(() -> "29700".equals(setting("alarm")), 5000));
            library.close();
        } finally {
            host.stop();
        }
    }

    @Test
    public void homeMenuScrollsAndReordersByItsHandlesAndKeepsTheOrder() throws Exception {
        host = AppHost.start(null, null);
        try {
            library = LibraryScreens.open(host);
            assertTrue("home", host.runUntil(() -> library.shows("Artists"), 10000));
            String order = library.shown();
            assertTrue(order, order.startsWith("Artists \nAlbums \nGenres"));
            ListView list = library.list();

            // outside edit mode a swipe up scrolls the menu and moves nothing
            host.swipe(list, 100, list.getHeight() - 10, 10, 0);
            assertTrue("scrolled", list.getFirstVisiblePosition() > 0);
            assertEquals(order, library.shown());

            // in edit mode the first row is dragged by its handle onto the third
            library.flat.get().findViewById(R.id.edit).performClick();
            host.run(200);
            list = library.list();
            list.setSelection(0);
            host.run(200);
            // Row 0 is dropped five pixels inside the third child's top, so it lands after Genres.
            host.drag(list, 0, list.getChildAt(2).getTop() + 5, 0);
            assertTrue(library.shown(), library.shown().startsWith("Albums \nGenres \nArtists"));
            // a row below the fold, held at the top edge, scrolls the list on and lands first
            int last = list.getAdapter().getCount() - 2;
            list.setSelection(last);
            host.run(200);
            // The child index is the adapter position minus the first visible position.
            String moved = StartTest.texts(list.getChildAt(last - list.getFirstVisiblePosition()));
            // Dropped at y 2 with 2000 rather than 0 as the last argument, so the row stays at the
            // top edge long enough for the list to scroll under it.
            host.drag(list, last, 2, 2000);
            assertTrue(moved + " first in " + library.shown(), library.shown().startsWith(moved));
            // the last row lies behind a hidden (empty) node: a row dragged onto it lands last
            int end = list.getAdapter().getCount() - 1;
            list.setSelection(end);
            host.run(200);
            int first = list.getFirstVisiblePosition();
            String dragged = StartTest.texts(list.getChildAt(2));
            // Takes the third visible row and drops it two pixels below the top of the end row.
            host.drag(list, first + 2, list.getChildAt(end - first).getTop() + 2, 0);
            // Every row in shown() ends with a newline, so the match includes it.
            assertTrue(dragged + " last in " + library.shown(), library.shown().endsWith(dragged + "\n"));

            // the order is saved, so a menu built at the next start keeps it
            AppSettings saved = new AppSettings(library.flat.get());
            // Genres comes as weight 30 under My Music, which moves to home at 30 - 1000
            assertEquals(Integer.valueOf(30 - 1000 + 1), saved.getMenuWeight("myMusicArtists"));
            library.close();
        } finally {
            host.stop();
        }
    }
}
