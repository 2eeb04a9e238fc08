/*
 * Binds the rows of a player playlist in one of two layouts: a numbered track row with a
 * now-playing indicator, or an edit row with a checkbox while the owning SelectionAdapter is in
 * multi-select mode. A PlaylistTrackHolder stored as the view's tag caches column indices and
 * child views, and a row is reinflated whenever the holder's stored mode differs from
 * owner.multiSelect. The row at the player's current playlist index takes its data from the
 * player's current Song instead of the cursor and gets a highlighted background. In multi-select
 * mode, checkbox changes flow back into owner.selection through CheckChangeListener.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.squeezer.Song;

final class PlaylistTracksAdapter extends TracksAdapter {

    /**
     * Supplies multiSelect and the selection array, both read on every bind.
     */
    final SelectionAdapter owner;

    public PlaylistTracksAdapter(SelectionAdapter adapter, final Context context, LayoutInflater inflater, final String[] browseContextParams) {
        // Passes true, so showArtwork is set for every playlist adapter.
        super(context, inflater, browseContextParams, true);
        this.owner = adapter;
    }

    @Override
    public final View bindView(final Cursor cursor, final int position, final View convertView, final ViewGroup parent) {
        View view;
        PlaylistTrackHolder holder = null;
        if (convertView != null) {
            holder = (PlaylistTrackHolder) convertView.getTag();
        }
        BrowseItem item;
        ImageView nowPlayingIndicator;
        TextView indexView;
        // A recycled view is reused only if its holder was built for the current multi-select
        // mode; otherwise the view is reinflated in the other layout.
        if ((holder == null) || (convertView == null) || (((Boolean) holder.value).booleanValue() != owner.multiSelect)) {
            if (owner.multiSelect) {
                view = inflater.inflate(R.layout.listitem_default_edit, parent, false);
            }
            else {
                view = inflater.inflate(R.layout.listitem_playlisttrack, parent, false);
            }
            nowPlayingIndicator = (ImageView) view.findViewById(R.id.nowplaying_indicator);
            item = (BrowseItem) view.findViewById(R.id.browseitem);
            indexView = (TextView)view.findViewById(R.id.index);
            holder = new PlaylistTrackHolder(this, owner.multiSelect, nowPlayingIndicator, item, indexView);
            // Column indices are looked up once per inflated view and reused on later binds of
            // that view.
            holder.rowIdColumn = cursor.getColumnIndex("_id");
            holder.idColumn = cursor.getColumnIndex("id");
            holder.titleColumn = cursor.getColumnIndex("title");
            holder.artworkTrackColumn = cursor.getColumnIndex("artwork_track_id");
            holder.artworkUrlColumn = cursor.getColumnIndex("artwork_url");
            holder.yearColumn = cursor.getColumnIndex("year");
            holder.artistColumn = cursor.getColumnIndex("artist");
            holder.durationColumn = cursor.getColumnIndex("duration");
            holder.albumColumn = cursor.getColumnIndex("album");
            holder.coverArtColumn = cursor.getColumnIndex("coverart");
            view.setTag(holder);
        }
        else {
            view = convertView;
            nowPlayingIndicator = holder.nowPlayingIcon;
            item = holder.browseItem;
            indexView = holder.indexView;
        }

        // Cursor values are read first and may be overwritten below for the active row.
        int id = cursor.getInt(holder.rowIdColumn);
        String songId = cursor.getString(holder.idColumn);
        String title = cursor.getString(holder.titleColumn);
        String artworkTrackId = cursor.getString(holder.artworkTrackColumn);
        String artworkUrl = cursor.getString(holder.artworkUrlColumn);
        int year = cursor.getInt(holder.yearColumn);
        String artist = cursor.getString(holder.artistColumn);
        Float duration = cursor.getFloat(holder.durationColumn);
        String album = cursor.getString(holder.albumColumn);
        boolean hasCoverArt = "1".equals(cursor.getString(holder.coverArtColumn));

        item.setTag(id);

        boolean active = false;
        PlayerModel player = SqueezeCommander.getCurrentPlayer();
        if (player != null) {
            // A row is active when its position equals player.getPlaylistCurIndex().
            active = player.getPlaylistCurIndex() == position;
            if (active) {
                // use the data of the player's current track for the active row
                Song song = player.getCurrentTrack();
                if (song != null) {
                    // The player's current track replaces the cursor values, so the active row
                    // shows the player's data rather than the cursor's.
                    songId = "" + song.getId();
                    title = song.getTitle();
                    artworkTrackId = song.getArtworkTrackId();
                    artworkUrl = song.getArtworkUrl();
                    year = song.getYear();
                    artist = song.getArtist();
                    duration = (float) song.getDuration();
                    album = song.getAlbum();
                    hasCoverArt = song.hasCoverArt();
                }
            }
        }

        AppSettings settings = SqueezeCommander.getSettings();
        if ((this.showArtwork) && (settings.isShowCoverArtPlaylist())) {
            item.setIconPlaceholder(true);

            String artworkId = null;
            // For rows whose album is "No Album", the song id is used as the artwork id only when
            // the coverart column is "1"; otherwise artworkId stays null and only the artwork URL
            // goes to buildCoverUrl.
            if ("No Album".equals(album)) {
                if (hasCoverArt) {
                    // tracks without album: use the song id for the artwork
                    artworkId = songId;
                }
            } else {
                artworkId = artworkTrackId;
            }
            String artworkUrlFinal = Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(),
                    artworkUrl,
                    artworkId,
                    AppSettings.smallCoverSize,
                    AppSettings.smallCoverSize);

            // A cover loads only when a URL could be built and list cover art is enabled;
            // otherwise the placeholder resource is shown.
            if ((artworkUrlFinal != null) && (settings.isShowCoverArtLists())) {
                CachedImageLoader.getInstance().load(item, artworkUrlFinal,
                        settings.defaultCover,
                        settings.placeholderResId,
                        id,
                        AppSettings.smallCoverSize,
                        this
                );
            }
            else {
                item.setIconResource(settings.placeholderResId);
            }

        }
        else {
            // With artwork off, the icon is cleared and no placeholder space is kept.
            item.setIconPlaceholder(false);
            item.setIcon((Bitmap)null);
        }
        // Example: artist "X" and year 1999 give "X (1999)"; a year of 0 leaves just the artist.
        String secondLine = artist + ((year > 0) ? " (" + year + ")" : "");

        item.setText(0, title);
        item.setText(1, secondLine);

        if (!owner.multiSelect) {
            if (duration > 0) {
                item.setTitle(de.lanvovik.android.squeezecommander.util.Helper.formatDuration(duration));
            } else {
                item.setTitle((CharSequence) null);
            }
            // The index is 1-based: position 0 displays "1".
            indexView.setText("" + (position+1));
            // Visibility and background change only when the active state differs from what the
            // holder last drew, which skips redundant updates on recycled rows.
            if (active != holder.highlighted) {
                holder.highlighted = active;
                if (active) {
                    nowPlayingIndicator.setVisibility(View.VISIBLE);
                    indexView.setVisibility(View.GONE);
                    view.setBackgroundResource(R.color.player_active);
                }
                else {
                    nowPlayingIndicator.setVisibility(View.GONE);
                    indexView.setVisibility(View.VISIBLE);
                    view.setBackgroundResource(0);
                }
            }
            if (active) {
                // Mode 0 selects the play icon and any other mode the pause icon; this runs on
                // every bind of the active row, so mode changes show up on rebind.
                if (player.getMode() == 0) {
                    nowPlayingIndicator.setImageResource(R.drawable.syncgroup_play_focused);
                } else {
                    nowPlayingIndicator.setImageResource(R.drawable.syncgroup_pause_focused);
                }
            }
        }
        else {
            if (active != holder.highlighted) {
                holder.highlighted = active;
                if (active) {
                    view.setBackgroundResource(R.color.player_active);
                }
                else {
                    view.setBackgroundResource(0);
                }
            }

            ToggleButton checkbox = (ToggleButton) view.findViewById(R.id.selected);
            // The listener is removed before setChecked so that restoring the saved state does not
            // write back into selection; a new listener for this position is attached afterwards.
            checkbox.setOnCheckedChangeListener(null);
            if ((owner.selection != null) && (owner.selection.length > position)) {
                checkbox.setChecked(owner.selection[position]);
            }
            checkbox.setOnCheckedChangeListener(new CheckChangeListener(this, position));
        }
        return view;
    }
}
