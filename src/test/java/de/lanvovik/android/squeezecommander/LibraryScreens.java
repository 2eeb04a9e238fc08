/*
 * Wraps the FlatMenu activity and its ViewFlipper so tests can act on rows by their text. Every
 * lookup goes through list() on the flipper's current view, so after a tap or back the helpers
 * follow the newly shown screen. Rows are built fresh from the adapter rather than taken from the
 * list's children, so rows scrolled off screen can be reached too.
 */
package de.lanvovik.android.squeezecommander;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ViewFlipper;

import de.lanvovik.android.squeezecommander.mainmenu.FlatMenu;

/** FlatMenu as MainActivity opens it, and the rows of its current screen as the user sees, taps and holds them. */
final class LibraryScreens {
    final ActivityController<FlatMenu> flat;
    final ViewFlipper screens;

    /** Opens FlatMenu with the intent MainActivity started last. */
    LibraryScreens(AppHost host) {
        // Must follow an action that started FlatMenu, since MainActivity's next started activity
        // supplies its intent.
        Intent next = Shadows.shadowOf(host.main.get()).getNextStartedActivity();
        flat = Robolectric.buildActivity(FlatMenu.class, next).setup();
        screens = (ViewFlipper) flat.get().findViewById(R.id.viewflipper);
    }

    /** The music library, opened from MainActivity's menu. */
    static LibraryScreens open(AppHost host) {
        Shadows.shadowOf(host.main.get()).clickMenuItem(R.id.menu_music_library);
        return new LibraryScreens(host);
    }

    /** The list the current screen shows: the plain list, or the one rows are dragged in. */
    ListView list() {
        // The plain list has no adapter when the screen uses the list that rows are dragged in.
        ListView list = (ListView) screens.getCurrentView().findViewById(R.id.list);
        return list.getAdapter() != null ? list : (ListView) screens.getCurrentView().findViewById(R.id.touchlist);
    }

    /** The rows of the current screen, one a line. */
    String shown() {
        // Returns an empty string when the flipper has no screen yet or the list has no adapter,
        // so polls can call it before loading ends.
        return screens.getChildCount() == 0 || list().getAdapter() == null ? "" : StartTest.rows(list());
    }

    boolean shows(String text) {
        return shown().contains(text);
    }

    /** The position of the first row that shows the text. */
    int index(String text) {
        ListView list = list();
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            // A null convert view makes the adapter build a new row for each position.
            if (StartTest.texts(list.getAdapter().getView(i, null, list)).contains(text)) {
                return i;
            }
        }
        // The failure message includes the shown rows, so it is clear what was listed instead.
        throw new AssertionError(text + " not listed in " + shown());
    }

    /** The first row that shows the text, as the list would show it. */
    View row(String text) {
        return list().getAdapter().getView(index(text), null, list());
    }

    void tap(String text) {
        int i = index(text);
        // The item id comes from the adapter, so listeners see the same id a real click would
        // give.
        list().performItemClick(list().getAdapter().getView(i, null, list()), i, list().getAdapter().getItemId(i));
    }

    void hold(String text) {
        int i = index(text);
        list().getOnItemLongClickListener().onItemLongClick(list(), list().getAdapter().getView(i, null, list()), i, list().getAdapter().getItemId(i));
    }

    void back() {
        flat.get().findViewById(R.id.back).performClick();
    }

    void close() {
        flat.pause().stop().destroy();
    }
}
