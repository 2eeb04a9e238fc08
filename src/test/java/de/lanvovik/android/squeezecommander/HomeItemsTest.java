package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;

/**
 * The home menu's items: a text input sends the text, a go opens the server's list, where each kind
 * of item sends its new state; the home menu reorders by drag and keeps the order.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeItemsTest {

    private AppHost host;
    private ViewFlipper screens;

    private ListView list() {
        ListView list = (ListView) screens.getCurrentView().findViewById(R.id.list);
        return list.getAdapter() != null ? list : (ListView) screens.getCurrentView().findViewById(R.id.touchlist);
    }

    private void tap(String text) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, list.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not listed in " + LibraryMenuTest.shown(screens).replace("\n", " | "));
    }

    /** The row that shows the text, as the list would show it. */
    private View row(String text) {
        ListView list = list();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (StartTest.texts(row).contains(text)) {
                return row;
            }
        }
        throw new AssertionError(text + " not listed in " + LibraryMenuTest.shown(screens));
    }

    private String setting(String name) {
        return host.server.library.settings.get(name);
    }

    private boolean shows(String text) {
        return LibraryMenuTest.shown(screens).contains(text);
    }

    @Test
    public void settingsItemsSendTheirState() throws Exception {
        host = AppHost.start(null, null);
        try {
            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_music_library);
            Intent next = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
            ActivityController<FlatMenu> flat = Robolectric.buildActivity(FlatMenu.class, next).setup();
            screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
            assertTrue("home", host.runUntil(() -> shows("Settings"), 10000));
            tap("Settings");
            assertTrue("settings", host.runUntil(() -> shows("Advanced settings") && shows("Player settings"), 5000));

            // a text input in the menu sends the text typed
            tap("Advanced settings");
            assertTrue("advanced", host.runUntil(() -> shows("Player name tag"), 10000));
            View text = row("Player name tag");
            ((EditText) text.findViewById(R.id.textinput)).setText("Den");
            text.findViewById(R.id.go).performClick();
            assertTrue("text", host.runUntil(() -> "Den".equals(setting("text")), 5000));

            // a go opens the server's list, where a checkbox, a radio choice, a slider, a do and a time item send what they say
            flat.get().findViewById(R.id.back).performClick();
            assertTrue("settings again", host.runUntil(() -> shows("Player settings"), 5000));
            tap("Player settings");
            assertTrue("player settings", host.runUntil(() -> shows("Audio"), 5000));
            tap("Audio");
            assertTrue("audio " + LibraryMenuTest.shown(screens), host.runUntil(() -> shows("Crossfade") && shows("Alarm time"), 10000));
            row("Crossfade").findViewById(R.id.browseitem).performClick();
            assertTrue("checkbox", host.runUntil(() -> "1".equals(setting("checkbox")), 5000));
            row("Sleep 30 min").performClick();
            assertTrue("radio", host.runUntil(() -> "2".equals(setting("radio")), 5000));
            SeekBar slider = (SeekBar) row("Current value").findViewById(R.id.slider);
            slider.setProgress(7);
            Shadows.shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
            assertTrue("slider", host.runUntil(() -> "7".equals(setting("slider")), 5000));
            tap("Flat bass");
            assertTrue("do", host.runUntil(() -> "5".equals(setting("slider")), 5000));
            tap("Alarm time");
            TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
            picker.updateTime(8, 15);
            picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            assertTrue("time", host.runUntil(() -> "29700".equals(setting("alarm")), 5000));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }

    @Test
    public void homeMenuReordersByDragAndKeepsTheOrder() throws Exception {
        host = AppHost.start(null, null);
        try {
            Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_music_library);
            Intent next = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
            ActivityController<FlatMenu> flat = Robolectric.buildActivity(FlatMenu.class, next).setup();
            screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
            assertTrue("home", host.runUntil(() -> shows("Artists"), 10000));
            assertTrue(LibraryMenuTest.shown(screens), LibraryMenuTest.shown(screens).startsWith("Artists \nAlbums \nGenres"));

            // in edit mode the first row is dragged onto the third
            flat.get().findViewById(R.id.edit).performClick();
            ListView list = list();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 800);
            float from = list.getChildAt(0).getTop() + 2, to = list.getChildAt(2).getTop() + 2;
            list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, from, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, to, 0));
            list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, to, 0));
            host.run(200);
            assertTrue(LibraryMenuTest.shown(screens), LibraryMenuTest.shown(screens).startsWith("Albums \nGenres \nArtists"));

            // the order is saved, so a menu built at the next start keeps it
            AppSettings saved = new AppSettings(flat.get());
            // Genres comes as weight 30 under My Music, which moves to home at 30 - 1000
            assertEquals(Integer.valueOf(30 - 1000 + 1), saved.getMenuWeight("myMusicArtists"));
            flat.pause().stop().destroy();
        } finally {
            host.stop();
        }
    }
}
