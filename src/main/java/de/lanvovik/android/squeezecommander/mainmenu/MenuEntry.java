package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * Menu item class that ties a {@link de.lanvovik.android.squeezecommander.mainmenu.MenuItem2} to an ID,
 * a name and a visibility flag.
 */
public final class MenuEntry {
    int menuId;
    String label;
    MenuItem2 item;
    boolean visible;

    /**
     * New entries always start visible; name is stored as label.
     */
    public MenuEntry(int menuId, String name, MenuItem2 item) {
        this.visible = true;
        this.menuId = menuId;
        this.label = name;
        this.item = item;
    }
}
