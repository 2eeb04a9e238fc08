/*
 * Sends the app's update check to a PlaceholderHost and checks when it posts and when it records
 * the time. The first start posts and records. A later start within the week posts nothing. A
 * start after the week with status 500 posts but keeps the old time. The three phases share one
 * settings instance and rebuild MainActivity between them, so they must run in this order.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;

/**
 * The weekly update check: due at the first start, it posts and records the time; within the week
 * a start posts nothing; a failed post leaves the time as it was.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Test
    public void updateCheckPostsWhenDueAndRecordsTheTime() throws Exception {
        // Created before the app starts, so the proxy properties are set before its first post.
        PlaceholderHost update = new PlaceholderHost();
        AppHost host = AppHost.start(null, null);
        ActivityController<MainActivity> main = host.main;
        try {
            AppSettings settings = SqueezeCommander.getSettings();
            assertTrue("recorded", host.runUntil(() -> settings.getLastUpdateCheck() > 0, 10000));
            String post = update.posts.get(0);
            assertTrue(post, post.startsWith("POST http://update.example/"));
            // The post must carry the SHA-1 hex of that number as hash, followed by the version.
            assertTrue(post, post.contains("hash=" + de.lanvovik.common.Sha1Utils.sha1Hex("358240051111110") + "&version="));

            // within the week a start posts nothing
            main.pause().stop().destroy();
            main = Robolectric.buildActivity(MainActivity.class).setup();
            host.run(1000);
            // Still one post, so the recorded time kept the new start from checking.
            assertEquals(1, update.posts.size());

            // a week later the check is due again; a failed post leaves the time as it was
            long weekAgo = System.currentTimeMillis() - AppSettings.oneWeekMillis - 1000;
            settings.setLastUpdateCheck(main.get(), weekAgo);
            // The next post is answered with 500, which the app must treat as failed.
            update.status = 500;
            main.pause().stop().destroy();
            main = Robolectric.buildActivity(MainActivity.class).setup();
            assertTrue("posted again", host.runUntil(() -> update.posts.size() == 2, 10000));
            host.run(500);
            // After the failed post, the recorded time is still weekAgo.
            assertEquals(weekAgo, settings.getLastUpdateCheck());
        } finally {
            // main may be a rebuilt activity, so it is torn down here. The server and service are
            // then stopped one by one, and close resets the proxy properties.
            main.pause().stop().destroy();
            host.server.stop();
            host.service.onDestroy();
            update.close();
        }
    }
}
