/*
 * Stand-in for the QuickAction library (not the real one): a popup anchored to a view that shows
 * the action items added to it; a click on an item runs its listener and closes the popup.
 */
package net.londatiga.android;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

public class QuickAction {

    private final View anchor;
    private final boolean vertical;
    private final List<QuickActionItem> items = new ArrayList<QuickActionItem>();
    PopupWindow window;

    public QuickAction(View anchor) {
        this(anchor, false);
    }

    /** @param vertical lists the items one below the other instead of side by side */
    public QuickAction(View anchor, boolean vertical) {
        this.anchor = anchor;
        this.vertical = vertical;
    }

    /** Adds an item. */
    public void addActionItem(QuickActionItem item) {
        items.add(item);
    }

    /** Shows the popup below the anchor. */
    public void show() {
        Context context = anchor.getContext();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        for (final QuickActionItem item : items) {
            TextView view = new TextView(context);
            view.setText(item.title);
            view.setTextColor(0xFFFFFFFF);
            view.setPadding(16, 12, 16, 12);
            view.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    window.dismiss();
                    if (item.listener != null) {
                        item.listener.onClick(v);
                    }
                }
            });
            list.addView(view);
        }
        window = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0xEE263238));
        window.setOutsideTouchable(true);
        // Always opens below the anchor, whereas the library's popup goes above it when there is
        // too little room below and points an arrow at the anchor.
        window.showAsDropDown(anchor);
    }
}
