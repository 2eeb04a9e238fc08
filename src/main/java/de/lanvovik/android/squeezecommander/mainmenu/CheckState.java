package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * Holds the check state / checkbox state for a single menu item.
 */
public final class CheckState {

    int state;
    private MenuAdapterBase owner;
    int position;

    public CheckState(MenuAdapterBase menuAdapterBase, int menuFaceFlag, int selectedId) {
        this.owner = menuAdapterBase;
        this.state = menuFaceFlag;
        this.position = selectedId;
    }

    /**
     * Only state 1 counts as enabled; every other value means disabled.
     */
    public final boolean isEnabled() {
        return state == 1;
    }
}
