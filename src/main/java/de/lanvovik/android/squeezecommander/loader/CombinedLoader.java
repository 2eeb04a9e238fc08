/*
 * Presents five paged child loaders, for artists, albums, genres, titles and playlists, as one
 * list through a MergeCursor that stacks their cursors in that order. The caller's listener is
 * kept by the superclass. Every child reports to one shared CombinedListener, which counts child
 * completions in finishedCount and signals a change once all children are done. A filter shorter
 * than three characters stops the children and makes the loader count as complete. Longer filters,
 * start, stop and the active flag are passed on to each child.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.cache.CacheListener;

import java.util.ArrayList;
import java.util.Iterator;

public final class CombinedLoader extends CursorLoader implements FilterableLoader {
    /**
     * Child loaders in merge order; CombinedListener compares finishedCount against this size.
     */
    ArrayList loaders = new ArrayList();
    private MergeCursor mergedCursor;
    int finishedCount = 0;
    private String filter = "";
    private CacheListener childListener = new CombinedListener(this);

    public CombinedLoader(Handler handler) {
        super(handler);
        PagedCursorLoader artistLoader = new PagedCursorLoader(this.handler, 0, new String[]{"artists"}, new String[]{"tags:s"}, "artists_loop", ArtistColumns.columns, null, null);
        PagedCursorLoader albumLoader = new PagedCursorLoader(this.handler, 1, new String[]{"albums"}, new String[]{"tags:lyjwas"}, "albums_loop", AlbumColumns.columns, null, null);
        PagedCursorLoader genreLoader = new PagedCursorLoader(this.handler, 2, new String[]{"genres"}, new String[]{"tags:s"}, "genres_loop", GenreColumns.columns, null, null);
        PagedCursorLoader titleLoader = new PagedCursorLoader(this.handler, 3, new String[]{"titles"}, new String[]{"tags:aldetyJK"}, "titles_loop", TrackColumns.columns, null, null);
        PagedCursorLoader playlistLoader = new PagedCursorLoader(this.handler, 9, new String[]{"playlists"}, new String[]{"tags:s"}, "playlists_loop", PlaylistColumns.columns, null, null);
        this.loaders.add(artistLoader);
        this.loaders.add(albumLoader);
        this.loaders.add(genreLoader);
        this.loaders.add(titleLoader);
        this.loaders.add(playlistLoader);
        // Cursors are stacked in list order, so with 3 artists and 2 albums the merged rows 0 to 2
        // are artists and rows 3 and 4 are albums.
        this.mergedCursor = new MergeCursor(new Cursor[]{artistLoader.queryCursor(), albumLoader.queryCursor(), genreLoader.queryCursor(), titleLoader.queryCursor(), playlistLoader.queryCursor()});
    }

    @Override
    public final void setListener(CacheListener cacheListener) {
        // Children get the shared child listener rather than the caller's, so the caller only
        // hears the combined notifications.
        super.setListener(cacheListener);
        Iterator it = this.loaders.iterator();
        while (it.hasNext()) {
            ((PagedCursorLoader) it.next()).setListener(this.childListener);
        }
    }

    @Override
    public final Cursor queryCursor() {
        return this.mergedCursor;
    }

    @Override
    public final int countRows() {
        // Sums the children's row counts, for example 10 + 5 + 0 + 20 + 1 = 36.
        int i = 0;
        Iterator it = this.loaders.iterator();
        while (true) {
            int i2 = i;
            if (!it.hasNext()) {
                return i2;
            }
            i = ((PagedCursorLoader) it.next()).countRows() + i2;
        }
    }

    @Override
    public final boolean isComplete() {
        // A null or short filter means nothing is to be loaded. Otherwise the loader is complete
        // when the visible count, capped by maxCount, equals the summed rows.
        return this.filter == null || this.filter.length() < 3 || getItemCount() == countRows();
    }

    @Override
    public final void start() {
        if (!isComplete()) {
            for (Iterator it = this.loaders.iterator(); it.hasNext(); it = it) {
                PagedCursorLoader loader = (PagedCursorLoader) it.next();
                loader.start();
            }
        }
    }

    @Override
    public final void stop() {
        Iterator it = this.loaders.iterator();
        while (it.hasNext()) {
            PagedCursorLoader loader = (PagedCursorLoader) it.next();
            loader.stop();
        }
    }

    @Override
    public final void setFilter(String filter) {
        this.filter = filter;
        // The filter is stored before this check so isComplete sees it: "ab" stops the children,
        // while "abc" is handed to each child.
        if (filter == null || filter.length() < 3) {
            stop();
            return;
        }
        Iterator it = this.loaders.iterator();
        while (it.hasNext()) {
            PagedCursorLoader pagedCursorLoader = (PagedCursorLoader) it.next();
            pagedCursorLoader.setFilter(filter);
        }
    }

    @Override
    public final void setActive(boolean active) {
        super.setActive(active);
        Iterator it = this.loaders.iterator();
        while (it.hasNext()) {
            PagedCursorLoader pagedCursorLoader = (PagedCursorLoader) it.next();
            pagedCursorLoader.setActive(active);
        }
    }
}
