/*
 * On click shows a popup anchored at the clicked view offering local or global search, each with
 * its own icon and label string.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;

final class SearchPopupListener implements View.OnClickListener {
    /**
     * Package-visible; both popup item listeners are constructed with this object.
     */
    final FlatMenu menu;

    SearchPopupListener(FlatMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(View v) {
        net.londatiga.android.QuickAction popup = new net.londatiga.android.QuickAction(v);
        net.londatiga.android.ActionItem useLocalItem = new net.londatiga.android.ActionItem(
                this.menu.getResources().getDrawable(R.drawable.globe_off), this.menu.getString(R.string.USE_LOCAL_SEARCH), new GlobalSearchOffClickListener(this));
        net.londatiga.android.ActionItem useGlobalItem = new net.londatiga.android.ActionItem(
                this.menu.getResources().getDrawable(R.drawable.globe_on), this.menu.getString(R.string.USE_GLOBAL_SEARCH), new GlobalSearchOnClickListener(this));
        popup.addActionItem(useLocalItem);
        popup.addActionItem(useGlobalItem);
        popup.show();
    }
}
