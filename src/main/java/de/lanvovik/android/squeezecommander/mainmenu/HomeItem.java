package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * Menu item for a home screen, optionally carrying a label.
 */
public final class HomeItem extends MenuItem2 implements LabelSource {

    private String parentTag;
    private String type2;

    /**
     * The first argument becomes the label returned by getLabel(), the second the type.
     */
    public HomeItem(String itemAlbum, String parent) {
        super(12, null, (byte) 0);
        this.parentTag = itemAlbum;
        this.type2 = parent;
    }

    /**
     * The label is null.
     */
    public HomeItem(String type) {
        this(null, type);
    }

    @Override
    public final String getLabel() {
        return this.parentTag;
    }

    public final String getType2() {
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
