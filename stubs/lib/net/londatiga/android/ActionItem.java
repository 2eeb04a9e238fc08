/*
 * Stand-in for the QuickAction library (not the real one): an action item built in one call.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionItem extends QuickActionItem {

    public ActionItem(Drawable icon, String title, View.OnClickListener listener) {
        setIcon(icon);
        setTitle(title);
        setOnClickListener(listener);
    }
}
