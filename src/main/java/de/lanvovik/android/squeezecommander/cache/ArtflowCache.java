/*
 * Uses the same album schema and loader as AlbumCache, but stores the rows in its own "artflow"
 * table and requests them from the server with the artflow sort instead of the album sort.
 */
package de.lanvovik.android.squeezecommander.cache;

public final class ArtflowCache extends AlbumCache {
    public ArtflowCache(DatabaseManager helper) {
        super(helper, "artflow", "textkey");
    }

    @Override
    protected final String[] getSortTags() {
        return new String[]{"tags:lyjwas", "sort:artflow"};
    }
}
