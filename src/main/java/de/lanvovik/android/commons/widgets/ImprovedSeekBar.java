/*
 * A seek bar that claims each touch from its parents before handling it as usual.
 */
package de.lanvovik.android.commons.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/** A SeekBar for list rows: it keeps its touches, so the list does not scroll while it is dragged. */
public class ImprovedSeekBar extends SeekBar {

    public ImprovedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        if (getParent() != null) {
            // This runs on every event, so the parent chain, such as a list or a SpanningLayout,
            // does not intercept this gesture.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return super.onTouchEvent(event);
    }
}
