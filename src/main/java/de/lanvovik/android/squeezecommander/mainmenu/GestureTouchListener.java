/*
 * Forwards touch events on a ListMenu's list to the gesture detector provided by its action
 * listener.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class GestureTouchListener implements View.OnTouchListener {
    private ListMenu menu;

    GestureTouchListener(ListMenu menu) {
        this.menu = menu;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        if (this.menu.actionListener != null) {
            GestureDetector detector = this.menu.actionListener.getGestureDetector();
            if (detector != null) {
                return detector.onTouchEvent(event);
            }
        }
        // Returning false leaves the event unconsumed when there is no listener or detector, so
        // the list handles the touch itself.
        return false;
    }
}
