/*
 * Stand-in for the QuickAction library (not the real one): one action of a quick-action popup,
 * an icon and a title with the listener that a click runs.
 */
package net.londatiga.android;

import android.graphics.drawable.Drawable;
import android.view.View;

public class QuickActionItem {

    Drawable icon;
    String title;
    View.OnClickListener listener;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setIcon(Drawable icon) {
        this.icon = icon;
    }

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }
}
