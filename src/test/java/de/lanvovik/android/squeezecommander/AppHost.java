/*
 * Gives tests a running copy of the app under Robolectric and the helpers to act on it. launch
 * sets up the server, device state, settings and service binding before it builds MainActivity, so
 * the activity finds them from its first lifecycle call; start then waits for the first song. The
 * helpers act through real views and touch events and let the main looper run in real time. stop
 * must be called at the end, so the servers the app registered leave SqueezeCommander's shared
 * registry.
 */
package de.lanvovik.android.squeezecommander;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import stubserver.StandInServer;

/**
 * What the device does for the app under Robolectric: the stand-in server on 127.0.0.1, Wi-Fi up
 * (the sticky connectivity broadcast), a device id, the service that MainActivity binds, and
 * MainActivity started from the launcher intent through create, start and resume.
 */
public final class AppHost {
    public final StandInServer server;
    public final SqueezeService service;
    public final ActivityController<MainActivity> main;

    private AppHost(StandInServer server, SqueezeService service, ActivityController<MainActivity> main) {
        this.server = server;
        this.service = service;
        this.main = main;
    }

    /** Starts everything and lets the app run until it shows a playing song, at most 20 s. */
    public static AppHost start(String user, String password) throws Exception {
        AppHost host = launch(user, password);
        // Both the song and artist views must show text. If 20 s pass without that, start returns
        // anyway and the test goes on with whatever state there is.
        host.runUntil(() -> host.text(R.id.song).length() > 0 && host.text(R.id.artist).length() > 0, 20000);
        return host;
    }

    /** Starts the server, the service and MainActivity, without waiting for anything. */
    public static AppHost launch(String user, String password) throws Exception {
        // a device that has been up for a while
        org.robolectric.shadows.ShadowSystemClock.advanceBy(java.time.Duration.ofMinutes(10));
        // The server is built from the library file, the numbers and the credentials as given;
        // user and password may be null, as the tests pass them.
        StandInServer server = new StandInServer("stubs/server/library.txt", 9000, 3483, 0, user, password);
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
        // A sticky broadcast is delivered to receivers registered later as well, so the app sees
        // Wi-Fi connected whenever it starts listening.
        app.sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                        NetworkInfo.State.CONNECTED)));
        // the one setting the host gives: wake-on-LAN packets go to this machine
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("wolAddress", "127.0.0.1").commit();
        // Settings are reloaded after the preference is written, so the shared settings pick up
        // the new value.
        SqueezeCommander.getSettings().loadPreferences(app);
        SqueezeService service = Robolectric.buildService(SqueezeService.class).create().get();
        // Binding to SqueezeService is answered with this instance's binder, so MainActivity talks
        // to the same service the test holds.
        Shadows.shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, SqueezeService.class),
                service.onBind(new Intent(app, SqueezeService.class)));
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, launcher).setup();
        return new AppHost(server, service, main);
    }

    public static final String KITCHEN = "00:04:20:12:34:01", LIVING_ROOM = "00:04:20:12:34:02";

    /** The players page, scrolled to, and its list. */
    public android.widget.ListView playersPage() throws Exception {
        ((de.lanvovik.android.commons.widgets.SpanningLayout) main.get().findViewById(R.id.spanning)).scrollToScreen(0);
        // 200 ms of looper time lets the page scroll before its list is read.
        run(200);
        return (android.widget.ListView) main.get().findViewById(R.id.screen_players).findViewById(android.R.id.list);
    }

    /** Taps the player's row on the players page, as a user selects a player, and gives the row. */
    public android.view.View selectPlayer(String playerId) throws Exception {
        android.widget.ListView players = playersPage();
        for (int i = 0; i < players.getAdapter().getCount(); i++) {
            Object item = players.getAdapter().getItem(i);
            if (item instanceof de.lanvovik.android.squeezecommander.menu.PlayerModel
                    && playerId.equals(((de.lanvovik.android.squeezecommander.menu.PlayerModel) item).getPlayerId())) {
                // The adapter builds a row for that position, so the click works whether or not
                // the row is on screen.
                android.view.View row = players.getAdapter().getView(i, null, players);
                players.performItemClick(row, i, i);
                return row;
            }
        }
        throw new AssertionError(playerId + " not listed");
    }

    /** Moves a finger over the list from one height to another in small steps, holds it there a while and lifts it. */
    public void swipe(android.widget.ListView list, float x, float fromY, float toY, long holdMillis) throws Exception {
        long now = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves 20 ms apart, each a tenth of the way; from 100 to 300 the finger passes
            // 120, 140 and so on up to 300.
            list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 20 * i, android.view.MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 10, 0));
        }
        // The looper runs for holdMillis while the finger is still down, and the up event carries
        // the clock at that point.
        run(holdMillis);
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(now, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, x, toY, 0));
        run(200);
    }

    /** Drags the row at that position of the list by its handle to another height. */
    public void drag(android.widget.ListView list, int position, float toY, long holdMillis) throws Exception {
        // The position is taken relative to the first visible row, so the row must be on screen.
        android.view.View handle = list.getChildAt(position - list.getFirstVisiblePosition()).findViewById(R.id.handle);
        android.graphics.Rect bounds = new android.graphics.Rect();
        handle.getDrawingRect(bounds);
        // Converts the handle's bounds to list coordinates, so the swipe starts at the handle's
        // centre.
        list.offsetDescendantRectToMyCoords(handle, bounds);
        swipe(list, bounds.centerX(), bounds.centerY(), toY, holdMillis);
    }

    /** What the stand-in server answers to a command for a player ("" for the server). */
    public JSONObject ask(String player, String... words) throws Exception {
        // Goes straight to the server's library, not through the app, so tests can compare the
        // app's view with the server's state.
        return (JSONObject) server.library.execute(player, Arrays.asList(words));
    }

    /** The text a view of MainActivity shows. */
    public String text(int id) {
        return ((android.widget.TextView) main.get().findViewById(id)).getText().toString();
    }

    /** Clicks the item with that title in the quick-action popup that is open. */
    public static void choose(String title) {
        android.view.ViewGroup items = (android.view.ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .getLatestPopupWindow().getContentView();
        for (int i = 0; i < items.getChildCount(); i++) {
            // Every child of the popup content is taken to be a TextView; the first whose text
            // equals the title is clicked.
            if (((android.widget.TextView) items.getChildAt(i)).getText().toString().equals(title)) {
                items.getChildAt(i).performClick();
                return;
            }
        }
        throw new AssertionError(title + " not offered");
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /** Lets the main looper run in real time until the condition holds; false after the timeout. */
    public boolean runUntil(Condition condition, long timeoutMillis) throws Exception {
        // The timeout is wall-clock time. Each pass runs 50 ms of looper time and then sleeps 50
        // ms, so other threads can progress.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // the device clock moves on with the time that passes
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            // The condition is checked after the looper runs, so one that already holds still
            // costs one 50 ms step.
            if (condition.holds()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    public void run(long millis) throws Exception {
        // A condition that never holds makes this simply run the looper for millis of real time.
        runUntil(() -> false, millis);
    }

    /** Ends the activity, the service and the server, and forgets the servers the app knew. */
    public void stop() {
        // The activity ends first; then servers are disconnected and removed, and last the service
        // and the server stop.
        main.pause().stop().destroy();
        // The registry's list is copied into a new list, so removing servers does not change the
        // list being iterated.
        for (Object s : new ArrayList(SqueezeCommander.getRegistry().getServers())) {
            // disconnected first: removeServer disconnects while it holds the server list, which a status
            // arriving at that moment also waits for
            ((ServerModel) s).disconnect();
            SqueezeCommander.getRegistry().removeServer((ServerModel) s);
        }
        service.onDestroy();
        server.stop();
    }
}
