/*
 * Starts the app, lets it load, and saves a PNG of each of MainActivity's three pages. It then
 * prints the players rows, the current song and whether a dialog is up. It asserts nothing, so it
 * serves for looking at the app rather than for checking it.
 */
package de.lanvovik.android.squeezecommander;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import de.lanvovik.android.commons.widgets.SpanningLayout;

/**
 * The start (not one of the suite's tests): runs the app against the stand-in server, saves a
 * picture of each of MainActivity's pages under target/screens/ and prints what they show.
 * Run with: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost host = AppHost.start(null, null);
        // Gives the app time to connect and fill its pages before the first picture.
        host.run(3000);
        View root = host.main.get().getWindow().getDecorView();
        SpanningLayout pages = (SpanningLayout) host.main.get().findViewById(R.id.spanning);
        // Indexed by page position, so page i is saved as "i-name.png", for example
        // "0-players.png".
        String[] names = {"players", "nowplaying", "playlist"};
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int page = 0; page < names.length; page++) {
            pages.scrollToScreen(page);
            // Lets the page settle after scrolling so the picture shows it in place. The NATIVE
            // graphics mode makes draw produce real pixels.
            host.run(500);
            // The picture has the size of the whole window, so any dialog in front is not part of
            // it.
            Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(picture));
            FileOutputStream out = new FileOutputStream(new File(dir, page + "-" + names[page] + ".png"));
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        }
        ListView players = (ListView) host.main.get().findViewById(R.id.screen_players).findViewById(android.R.id.list);
        System.out.println("Players page:\n" + StartTest.rows(players));
        System.out.println("Now playing: " + host.text(R.id.song) + " / " + host.text(R.id.artist) + " / " + host.text(R.id.album));
        // The latest dialog may be null when none was shown, which the check handles.
        Dialog dialog = ShadowDialog.getLatestDialog();
        System.out.println("Unlicensed dialog up: " + (dialog != null && dialog.isShowing()));
        System.out.println("Pictures: " + dir.getAbsolutePath());
        host.stop();
    }
}
