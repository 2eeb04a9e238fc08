/*
 * Drives SpanningLayout under Robolectric with real touch events, on a 300 by 400 layout with
 * three child pages, so each page is 300 of scrollX. A swipe is dispatched as down, two moves and
 * up, and then the looper and computeScroll are stepped until scrolling stops. Every mode the
 * listener reports is collected in modes for the assertions.
 */
package de.lanvovik.android.commons.widgets;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

@RunWith(RobolectricTestRunner.class)
public class SpanningLayoutTest {

    private SpanningLayout layout;
    private LinearLayout dots;
    private final List<Integer> modes = new ArrayList<Integer>();

    @Before
    public void setUp() {
        layout = new SpanningLayout(RuntimeEnvironment.getApplication(), null);
        for (int i = 0; i < 3; i++) {
            layout.addView(new View(RuntimeEnvironment.getApplication()));
        }
        // Exact measuring and layout give the page width that the scroll positions are checked
        // against.
        layout.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 300, 400);
        dots = new LinearLayout(RuntimeEnvironment.getApplication());
        layout.setDots(dots);
        layout.setControlsModeListener(new ModeListener() {
            public void onModeChanged(int mode) {
                modes.add(mode);
            }
        });
    }

    private void swipe(float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, toX, 200, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, toX, 200, 0));
        // At most 50 steps of 20 ms, one second of looper time, so a scroll that never settles
        // cannot hang the test.
        for (int i = 0; i < 50 && layout.isScrolling(); i++) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS);
            layout.computeScroll();
        }
    }

    @Test
    public void aSwipeSnapsToTheNextPageAndTellsTheMode() {
        // From page 1 at scrollX 300, a swipe from 250 to 50 moves 200 left and lands on page 2 at
        // 600. The expected modes are 1 from scrollToScreen and 2 from the swipe.
        layout.scrollToScreen(1);
        assertEquals(300, layout.getScrollX());
        swipe(250, 50);
        assertEquals(2, layout.getCurrentPage());
        assertEquals(600, layout.getScrollX());
        assertEquals("[1, 2]", modes.toString());
        // The dots view ends with one child per page, three here.
        assertEquals(3, dots.getChildCount());
    }

    @Test
    public void aShortSwipeSnapsBackAndASeekHoldsThePage() {
        // A 30-pixel drag snaps back to page 0.
        swipe(200, 170);
        assertEquals(0, layout.getCurrentPage());
        assertEquals(0, layout.getScrollX());

        // While a seek is held, and later while scrolling is disabled, a long swipe leaves page 0.
        // Only after enableScrolling does the same swipe reach page 1, which is the only mode
        // reported.
        layout.beginSeek();
        swipe(250, 20);
        assertEquals(0, layout.getCurrentPage());
        layout.endSeek();
        layout.disableScrolling();
        swipe(250, 20);
        assertEquals(0, layout.getCurrentPage());
        layout.enableScrolling();
        swipe(250, 20);
        assertEquals(1, layout.getCurrentPage());
        assertEquals("[1]", modes.toString());
    }
}
