/*
 * Stand-in for the CWAC TouchListView library (not the real one): a ListView whose rows can be
 * dragged to another place. It reports the positions while a row is dragged and where it was
 * dropped; the listeners move the data.
 */
package com.commonsware.cwac.tlv;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListView;

public class TouchListView extends ListView {

    public interface DragListener {
        void drag(int from, int to);
    }

    public interface DropListener {
        void drop(int from, int to);
    }

    private DragListener dragListener;
    private DropListener dropListener;
    private final int touchSlop;
    private int from = INVALID_POSITION, to = INVALID_POSITION;
    private float downY;
    private boolean dragging;

    public TouchListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void a(DragListener listener) {
        dragListener = listener;
    }

    public void a(DropListener listener) {
        dropListener = listener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            from = to = pointToPosition((int) event.getX(), (int) event.getY());
            downY = event.getY();
            dragging = false;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && from != INVALID_POSITION
                && (dragListener != null || dropListener != null) && Math.abs(event.getY() - downY) > touchSlop) {
            dragging = true;
        }
        return dragging || super.onInterceptTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            if (event.getAction() == MotionEvent.ACTION_MOVE && from != INVALID_POSITION
                    && (dragListener != null || dropListener != null) && Math.abs(event.getY() - downY) > touchSlop) {
                dragging = true;
            } else {
                return super.onTouchEvent(event);
            }
        }
        int position = pointToPosition((int) event.getX(), (int) event.getY());
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            if (position != INVALID_POSITION && position != to) {
                to = position;
                if (dragListener != null) {
                    dragListener.drag(from, to);
                }
            }
            break;
        case MotionEvent.ACTION_UP:
            if (position != INVALID_POSITION) {
                to = position;
            }
            dragging = false;
            if (dropListener != null && to != INVALID_POSITION) {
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
}
