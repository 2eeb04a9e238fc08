/*
 * Stand-in for the CWAC TouchListView library (not the real one): a ListView whose rows can be
 * dragged to another place by their grab handle, the view that the layout names in grabber. It
 * reports the positions while a row is dragged and where it was dropped; the listeners move the
 * data. Near the list's top or bottom edge a dragged row scrolls the list on. Touches elsewhere
 * scroll and click as in any ListView.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import de.lanvovik.android.squeezecommander.R;

public class TouchListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private final int grabberId;
    private int from = INVALID_POSITION, to = INVALID_POSITION;
    private int lastX, lastY;
    private boolean dragging;

    private final Runnable scroller = new Runnable() {
        @Override
        public void run() {
            int edge = getHeight() / 8;
            int step = lastY < edge ? -edge / 2 : lastY > getHeight() - edge ? edge / 2 : 0;
            if (dragging && step != 0) {
                scrollListBy(step);
                track();
                postDelayed(this, 50);
            }
        }
    };

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Only grabber is read; the library's view also takes row heights, a drag background and a
        // remove mode from the layout.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TouchListView);
        grabberId = a.getResourceId(R.styleable.TouchListView_grabber, 0);
        a.recycle();
    }

    public void setDragListener(DragListener listener) {
        dragListener = listener;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            int x = (int) event.getX(), y = (int) event.getY();
            from = to = pointToPosition(x, y);
            dragging = false;
            if (from != INVALID_POSITION && (dragListener != null || dropListener != null)) {
                View grabber = getChildAt(from - getFirstVisiblePosition()).findViewById(grabberId);
                if (grabber != null && grabber.isShown()) {
                    Rect bounds = new Rect();
                    grabber.getDrawingRect(bounds);
                    offsetDescendantRectToMyCoords(grabber, bounds);
                    dragging = bounds.contains(x, y);
                }
            }
        }
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        // Nothing is drawn for the dragged row here, whereas the library lifts an image of the
        // row, moves it under the finger and opens a gap where it would land.
        lastX = (int) event.getX();
        lastY = (int) event.getY();
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            track();
            removeCallbacks(scroller);
            scroller.run();
            break;
        case MotionEvent.ACTION_UP:
            track();
            dragging = false;
            if (dropListener != null) {
                dropListener.drop(from, to);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            break;
        default:
            break;
        }
        return true;
    }

    /** Takes the row under the finger as the drag's target and reports a change. */
    private void track() {
        int position = pointToPosition(lastX, lastY);
        if (position != INVALID_POSITION && position != to) {
            to = position;
            if (dragListener != null) {
                dragListener.drag(from, to);
            }
        }
    }
}
