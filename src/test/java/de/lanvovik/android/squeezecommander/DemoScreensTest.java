/*
 * Opens the cover flow and quick-action demo activities and checks what they show, with no server
 * involved.
 */
package de.lanvovik.android.squeezecommander;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.coverflow.CoverFlowExample;
import net.londatiga.android.TestQuickAction;

/** The two demo screens: the cover flow shows its covers; each button's popup offers its two items. */
@RunWith(RobolectricTestRunner.class)
public class DemoScreensTest {

    @Test
    public void demoScreensOpen() {
        Activity flow = Robolectric.buildActivity(CoverFlowExample.class).setup().get();
        // The gallery is the first child of the content view, and its adapter supplies eight
        // covers.
        AdapterView covers = (AdapterView) ((ViewGroup) flow.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(8, covers.getCount());

        Activity demo = Robolectric.buildActivity(TestQuickAction.class).setup().get();
        for (int button : new int[]{R.id.btn1, R.id.btn2, R.id.btn3}) {
            demo.findViewById(button).performClick();
            // The popup window is read from the application shadow because it is not part of the
            // activity's view tree.
            ViewGroup items = (ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(2, items.getChildCount());
            assertEquals("Dashboard", ((TextView) items.getChildAt(0)).getText().toString());
            items.getChildAt(1).performClick();
            // Idling the main looper runs any posted work before the toast is read.
            ShadowLooper.idleMainLooper();
            // Every button's second item gives this same toast.
            assertEquals("Users & Groups selected", ShadowToast.getTextOfLatestToast());
        }
    }
}
