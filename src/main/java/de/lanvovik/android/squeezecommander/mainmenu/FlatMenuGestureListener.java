/*
 * Turns a mostly horizontal left-to-right fling into a back navigation on the menu. Other flings
 * return false and are not consumed.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class FlatMenuGestureListener extends GestureDetector.SimpleOnGestureListener{
	private FlatMenu menu;

	FlatMenuGestureListener(FlatMenu menu) {
		this.menu = menu;
	}

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2,
            float velocityX, float velocityY) {

        boolean result = false;
        try {
        	// A fling is ignored if its vertical travel exceeds wideWidth or its horizontal travel
        	// is under twice the vertical. For example, 100 across and 60 down gives 1.67 and is
        	// rejected.
        	if (Math.abs(e1.getY() - e2.getY()) > FlatMenu.wideWidth) {
        		return false;
        	}
    		if (Math.abs(e1.getX() - e2.getX())/Math.abs(e1.getY() - e2.getY())<2) {
    			return false;
    		}
        	// Only a rightward fling longer than narrowWidth and faster than mediumWidth goes
        	// back.
        	if (e1.getX() - e2.getX() > FlatMenu.narrowWidth
        		&& Math.abs(velocityX) > FlatMenu.mediumWidth) {
        	} else if (e2.getX() - e1.getX() > FlatMenu.narrowWidth
                    && Math.abs(velocityX) > FlatMenu.mediumWidth) {
        		menu.goBack();
        		result = true;
        	}
        } catch (Exception ex) {
        	ex.printStackTrace();
        }
        return result;
    }
}
