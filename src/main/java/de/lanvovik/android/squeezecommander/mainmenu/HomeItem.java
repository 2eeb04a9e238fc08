package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * Menu item for a home screen, optionally carrying a label.
 */
public final class HomeItem extends MenuItem2 implements LabelSource {

    private String parentTag;
    private String type2;

    /**
     * The first argument (a player id) becomes the label returned by getLabel(), the second the
     * menu id.
     */
    public HomeItem(String playerId, String menuId) {
        super(12, null, (byte) 0);
        this.parentTag = playerId;
        this.type2 = menuId;
    }

    /**
     * The label is null.
     */
    public HomeItem(String menuId) {
        this(null, menuId);
    }

    @Override
    public final String getLabel() {
        return this.parentTag;
    }

    public final String getMenuId() {
        return this.type2;
    }

    /**
     * A "home" item always reports that it needs a refresh, whether or not requestRefresh() was
     * called.
     */
    @Override
    public final boolean needsRefresh() {
        if ("home".equals(this.type2)) {
            return true;
        }
        return super.needsRefresh();
    }
}
