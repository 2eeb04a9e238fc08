/*
 * Lays its children side by side, each the size of the layout, and scrolls between them. A drag
 * moves the scroll offset directly. On release, or through snapToScreen, a Scroller animates to a
 * page, and computeScroll drives it until settle makes that page current, redraws the dots and
 * tells the listener. targetPage holds the page in flight and is -1 when none is pending.
 */
package de.lanvovik.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Scroller;

import de.lanvovik.android.squeezecommander.R;

/**
 * Pages side by side, one screen wide each, swiped horizontally and snapping to a page. Page dots
 * show where the user is; the mode listener hears which page the layout settled on. Swiping can be
 * turned off, and is held while a seek bar on a page is dragged.
 */
public class SpanningLayout extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    private LinearLayout dots;
    private ModeListener modeListener;
    private int currentPage, targetPage = -1;
    private boolean scrollingEnabled = true, seeking, updatesPaused, dragging;
    private float downX, lastX;

    public SpanningLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Every page is measured exactly at the layout's own size, whatever its own layout params
        // ask for.
        int width = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY);
        int height = MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(width, height);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            // Page i spans x from i*width to (i+1)*width. With width 480, page 2 sits at 960 to
            // 1440.
            getChildAt(i).layout(i * width, 0, (i + 1) * width, b - t);
        }
        // After a size change with no animation running, the offset is realigned so the same page
        // stays in view.
        if (changed && scroller.isFinished()) {
            scrollTo(currentPage * width, 0);
        }
    }

    /** The LinearLayout that shows one dot a page. */
    public void setDots(LinearLayout dots) {
        this.dots = dots;
        updateDots();
    }

    public void setControlsModeListener(ModeListener listener) {
        this.modeListener = listener;
    }

    public void enableScrolling() {
        scrollingEnabled = true;
    }

    public void disableScrolling() {
        scrollingEnabled = false;
    }

    /** Moves to the page with an animation. */
    public void snapToScreen(int page) {
        // Out-of-range pages are clamped, so snapping past the last page stays on the last page.
        page = Math.max(0, Math.min(getChildCount() - 1, page));
        targetPage = page;
        int dx = page * getWidth() - getScrollX();
        // The duration is one millisecond per pixel, capped at 600. A move of 480 px takes 481 ms,
        // and the +1 keeps a zero-distance move above zero.
        scroller.startScroll(getScrollX(), 0, dx, 0, Math.min(600, Math.abs(dx) + 1));
        // Before the first layout the width is 0, so the page is made current at once.
        if (getWidth() == 0) {
            settle();
        }
        invalidate();
    }

    /** Jumps to the page at once. */
    public void scrollToScreen(int page) {
        scroller.forceFinished(true);
        targetPage = Math.max(0, Math.min(getChildCount() - 1, page));
        scrollTo(targetPage * getWidth(), 0);
        settle();
    }

    public void scrollToPage(int page) {
        snapToScreen(page);
    }

    /**
     * This method, getCurrentPage and getMode all give the settled page. During an animation they
     * still give the page the move began from.
     */
    public int getCurrentScreen() {
        return currentPage;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getTargetPage() {
        return targetPage;
    }

    public boolean isScrolling() {
        return dragging || !scroller.isFinished();
    }

    /** The page the layout has settled on: 0, 1 or 2 for the three screens. */
    public int getMode() {
        return currentPage;
    }

    public void beginSeek() {
        seeking = true;
    }

    public void endSeek() {
        seeking = false;
    }

    public void pauseUpdates() {
        updatesPaused = true;
    }

    public void resumeUpdates() {
        updatesPaused = false;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), 0);
        }
        if (scroller.isFinished()) {
            // settle does nothing when no page is pending, so repeated calls after the end have no
            // effect.
            settle();
        } else {
            postInvalidate();
        }
    }

    private void settle() {
        if (targetPage < 0) {
            return;
        }
        // The dots are redrawn either way, but the listener is told only when the page actually
        // changes.
        boolean changed = targetPage != currentPage;
        currentPage = targetPage;
        targetPage = -1;
        updateDots();
        if (modeListener != null && changed) {
            modeListener.onModeChanged(currentPage);
        }
    }

    private void updateDots() {
        if (dots == null) {
            return;
        }
        // All dots are rebuilt from scratch, one per child, each 24 by 24 pixels, with the current
        // page marked.
        dots.removeAllViews();
        for (int i = 0; i < getChildCount(); i++) {
            ImageView dot = new ImageView(getContext());
            dot.setImageResource(i == currentPage ? R.drawable.spanning_dot_on : R.drawable.spanning_dot_off);
            dot.setPadding(4, 4, 4, 4);
            dots.addView(dot, new LinearLayout.LayoutParams(24, 24));
        }
    }

    private boolean swipeAllowed() {
        // With a single page there is nothing to swipe to. Seeking, paused updates or disabled
        // scrolling each block swiping too.
        return scrollingEnabled && !seeking && !updatesPaused && getChildCount() > 1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Once the finger moves horizontally past the touch slop, returning true takes the
            // gesture from the child page, and later events go to onTouchEvent.
            if (swipeAllowed() && Math.abs(event.getX() - downX) > touchSlop) {
                dragging = true;
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downX = lastX = event.getX();
            return true;
        case MotionEvent.ACTION_MOVE:
            if (!dragging && swipeAllowed() && Math.abs(event.getX() - downX) > touchSlop) {
                dragging = true;
            }
            if (dragging) {
                int max = (getChildCount() - 1) * getWidth();
                // The offset follows the finger and is clamped to the first and last page. With
                // width 480 and three pages it stays between 0 and 960.
                scrollTo((int) Math.max(0, Math.min(max, getScrollX() + lastX - event.getX())), 0);
            }
            lastX = event.getX();
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (dragging) {
                dragging = false;
                float moved = downX - event.getX();
                int page = currentPage;
                // A drag longer than a quarter of the width turns one page in its direction. With
                // width 480, a 150 px drag to the left moves to the next page, while a 100 px drag
                // returns to the current one.
                if (Math.abs(moved) > getWidth() / 4) {
                    page += moved > 0 ? 1 : -1;
                }
                snapToScreen(page);
            }
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }
}
