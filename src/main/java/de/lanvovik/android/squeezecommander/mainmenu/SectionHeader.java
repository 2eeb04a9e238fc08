package de.lanvovik.android.squeezecommander.mainmenu;

/**
 * A section header item, labelling a collection of database items like
 * artists, albums, etc.
 */
public final class SectionHeader {
    private MenuAdapterBase owner;
    /**
     * Row index where the section starts. label is null for row types without a known name.
     */
    int position;
    String label;

    public SectionHeader(MenuAdapterBase menuAdapterBase, int i, String name) {
        this.owner = menuAdapterBase;
        this.position = i;
        this.label = name;
    }
}
