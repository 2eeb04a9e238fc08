/*
 * Callback that is handed a MenuItem2.
 */
package de.lanvovik.android.squeezecommander.callbacks;

import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;

public interface MenuItemListener {
    void onMenuItem(MenuItem2 menuItem);
}
