/*
 * Caches, per recycled playlist-track row, its child views, the cursor's column indices and
 * whether the row is currently highlighted, so PlaylistTracksAdapter can rebind without repeated
 * lookups.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.widget.ImageView;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.menu.ValueHolder;
import de.lanvovik.android.squeezecommander.views.BrowseItem;

final class PlaylistTrackHolder extends ValueHolder {
    int rowIdColumn;
    int idColumn;
    int titleColumn;
    int artworkTrackColumn;
    int artworkUrlColumn;
    int yearColumn;
    int artistColumn;
    int durationColumn;
    int albumColumn;
    int coverArtColumn;
    private PlaylistTracksAdapter adapter;
    ImageView nowPlayingIcon;
    BrowseItem browseItem;
    TextView indexView;
    boolean highlighted;

    /**
     * The Boolean passed to the superclass records the multi-select mode the row layout was
     * inflated for.
     */
    public PlaylistTrackHolder(PlaylistTracksAdapter adapter, Boolean b, ImageView nowPlayingIcon, BrowseItem browseItem, TextView indexView) {
        super(b);
        this.adapter = adapter;
        this.nowPlayingIcon = nowPlayingIcon;
        this.browseItem = browseItem;
        this.indexView = indexView;
    }
}
