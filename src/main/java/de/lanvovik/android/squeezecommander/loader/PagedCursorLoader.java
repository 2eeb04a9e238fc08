/*
 * Loads a query's rows into one shared list and shows them through cursors that read that list
 * live. start either reads the cache file or sends a one-row count request; refresh builds the
 * Subscription and asks for page 0, and loadPage asks for each following page until the offset
 * reaches min(totalCount, maxCount), then saves the cache. The items list is the shared state,
 * locked on itself for each access in this class. loading, pendingPage and remoteLoader describe
 * the current run, and stop clears them, so calls arriving after a stop find nothing to continue.
 */
package de.lanvovik.android.squeezecommander.loader;

import java.io.File;
import java.util.ArrayList;

import android.database.AbstractCursor;
import android.database.Cursor;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.PlayerModel;
import de.lanvovik.comet.CometListener;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.comet.ResponseListener;
import de.lanvovik.comet.Subscription;

/**
 * The rows of a server query ("&lt;command&gt; &lt;start&gt; &lt;count&gt; &lt;params&gt;"), loaded
 * page by page and shown through a cursor that follows the rows as they arrive. The first page
 * comes after the count query (CountCallback); each page is merged by ListMerger, sorted by the
 * sort column when there is one. Unless the cache is disabled, the rows are kept in a file
 * (SaveCacheTask) and read back from it on the next start (ListCacheLoader).
 */
public class PagedCursorLoader extends CursorLoader implements FilterableLoader {
    /**
     * Rows per request; pendingPage is always the last requested offset plus this.
     */
    static final int PAGE_SIZE = 100;

    int cachedCount = -1;
    /**
     * Holds the Subscription once refresh has run; loadPage and stop act on it only when it is
     * one.
     */
    ResponseListener remoteLoader;
    /**
     * -1 while unknown; isComplete and loadPage treat any negative value as not yet counted.
     */
    int totalCount = -1;
    /**
     * Rows in display order; RowCursor reads this same list, so rows added later show up in
     * cursors already handed out.
     */
    final ArrayList<String[]> items = new ArrayList<String[]>();
    final String[] columnNames;
    final int itemType;
    /** The column rows are sorted by, or -1 to keep them in the order they arrive. */
    int initialIndex = -1;

    private CometListener target;
    private final String[] command;
    private final String[] params;
    private final String loopName;
    private final String countName;
    private final String headerColumn;
    /**
     * When non-empty it is sent as a search: parameter, and since getCacheFile uses queryParams,
     * each filter has its own cache file.
     */
    private String filter;
    private boolean cacheEnabled = true;
    private boolean loading;
    /**
     * Offset just past the last page asked for, or -1 when no page is awaited.
     */
    private int pendingPage = -1;

    public PagedCursorLoader(Handler handler, int itemType, String[] command, String[] params, String loopName,
            String[] columns, String sortColumn, String headerColumn) {
        this(handler, itemType, null, command, params, loopName, null, columns, sortColumn, headerColumn);
    }

    public PagedCursorLoader(Handler handler, int itemType, CometListener target, String[] command, String[] params,
            String loopName, String countName, String[] columns, String sortColumn, String headerColumn) {
        super(handler);
        this.itemType = itemType;
        this.target = target;
        this.command = command;
        this.params = params;
        this.loopName = loopName;
        this.countName = countName;
        this.columnNames = columns;
        this.headerColumn = headerColumn;
        // The loop does not stop at a match, so with duplicate column names the last one wins; a
        // null sortColumn leaves -1.
        for (int i = 0; sortColumn != null && i < columns.length; i++) {
            if (sortColumn.equals(columns[i])) {
                initialIndex = i;
            }
        }
    }

    /** Fills the header column, when there is one and it is empty, from the sort column. */
    String[] postProcess(String[] row) {
        // Example: columns {title, header}, sort column title, header null: header gets the title.
        // The row is changed in place and returned.
        for (int i = 0; headerColumn != null && initialIndex >= 0 && i < columnNames.length; i++) {
            if (headerColumn.equals(columnNames[i]) && row[i] == null) {
                row[i] = row[initialIndex];
            }
        }
        return row;
    }

    private CometListener target() {
        // With no fixed target, the current player is looked up on every call, so the requests and
        // the cache name follow a player change.
        return target != null ? target : SqueezeCommander.getCurrentPlayer();
    }

    private String[] queryParams() {
        // A fresh array each call: params {"tags:x"} with filter "ab" gives {"tags:x",
        // "search:ab"}; an empty filter adds nothing.
        ArrayList<String> list = new ArrayList<String>();
        if (params != null) {
            for (String p : params) {
                list.add(p);
            }
        }
        if (filter != null && filter.length() > 0) {
            list.add("search:" + filter);
        }
        return list.toArray(new String[0]);
    }

    public final void disableCache() {
        cacheEnabled = false;
    }

    public final boolean isLoading() {
        return loading;
    }

    public final int getLoadedCount() {
        synchronized (items) {
            return items.size();
        }
    }

    public final ArrayList<String[]> getItems() {
        // Returns the live list, not a copy; a caller reading it while pages arrive must lock on
        // it as this class does.
        return items;
    }

    @Override
    public final int countRows() {
        // Counts rows loaded so far, not totalCount.
        return getLoadedCount();
    }

    @Override
    public boolean isComplete() {
        synchronized (items) {
            // Example: totalCount 250 and maxCount 100 is complete at 100 rows; while totalCount
            // is -1 it is never complete.
            return totalCount >= 0 && items.size() >= Math.min(totalCount, maxCount);
        }
    }

    @Override
    public void start() {
        super.start();
        ensureCursor();
        // Nothing starts while a run is going, when all rows are present, or when there is no
        // player to ask.
        if (loading || isComplete() || target() == null) {
            return;
        }
        // The cache is read only when enabled, active is false and the .rows file exists;
        // otherwise a count request goes out.
        if (cacheEnabled && !active && getCacheFile().exists()) {
            new ListCacheLoader(this).execute();
        } else {
            loading = true;
            notifyLoaded();
            // When active is set, the cache file is deleted and active cleared, so this run
            // rebuilds the cache from the server.
            if (active) {
                deleteCache();
                active = false;
            }
            ArrayList<String> words = new ArrayList<String>();
            for (String c : command) {
                words.add(c);
            }
            // Offset 0 and count 1 ask for a single row; the reply goes to CountCallback.
            words.add("0");
            words.add("1");
            for (String p : queryParams()) {
                words.add(p);
            }
            target().send(new PlayerRequest(new CountCallback(this), words.toArray(new String[0])));
        }
    }

    @Override
    public void stop() {
        // Clearing loading first makes any later loadPage call return at once.
        loading = false;
        pendingPage = -1;
        // Only a Subscription is cancelled, on the target as it is at this moment.
        if (remoteLoader instanceof Subscription) {
            ((Subscription) remoteLoader).cancel(target());
        }
        remoteLoader = null;
        super.stop();
    }

    /** Drops the rows and loads them again from the first page. */
    void refresh() {
        synchronized (items) {
            // Starts over with an empty list and an unknown total; the new Subscription takes
            // queryParams, so the current filter is part of it.
            items.clear();
        }
        totalCount = -1;
        loading = true;
        ensureCursor();
        Subscription subscription = new Subscription(new ResultCallback(this), command, PAGE_SIZE, loopName, queryParams());
        // countName is null when the short constructor was used.
        subscription.setCountKey(countName);
        remoteLoader = subscription;
        // The empty list is published before page 0 is asked for.
        notifyChanged();
        loadPage(0);
    }

    int getPendingPage() {
        return pendingPage;
    }

    /** Asks for the page at the offset; past the last row, loading is done. */
    void loadPage(int offset) {
        // Does nothing unless a run is going with a Subscription; negative offsets are ignored.
        if (!loading || !(remoteLoader instanceof Subscription) || offset < 0) {
            return;
        }
        // Example: totalCount 250, maxCount 1000: offsets 0, 100 and 200 are requested, and 300
        // ends the run and saves the cache if it is enabled.
        if (totalCount >= 0 && offset >= Math.min(totalCount, maxCount)) {
            loading = false;
            pendingPage = -1;
            notifyChanged();
            if (cacheEnabled) {
                new SaveCacheTask(this).execute();
            }
            return;
        }
        // Set before sending, so getPendingPage names the next offset while this page is on its
        // way: offset 200 gives 300.
        pendingPage = offset + PAGE_SIZE;
        target().send(((Subscription) remoteLoader).subscribe(new ItemCallback(this), offset, PAGE_SIZE));
    }

    File getCacheFile() {
        // The ".rows" ending keeps this file apart from the ".json" files of
        // MenuCacheFiles.getCacheFile under the same name scheme.
        return MenuCacheFiles.cacheFile(command, queryParams(), target(), ".rows");
    }

    void deleteCache() {
        getCacheFile().delete();
    }

    /** Loads the rows again, narrowed to those that match the filter. */
    @Override
    public final void setFilter(String filter) {
        // Null-safe comparison: the same filter again, or null twice, changes nothing.
        if (filter == null ? this.filter != null : !filter.equals(this.filter)) {
            // The old run ends before the filter changes, so the next start, its cache name and
            // its request all use the new filter.
            stop();
            this.filter = filter;
            synchronized (items) {
                items.clear();
            }
            totalCount = -1;
            notifyChanged();
            start();
        }
    }

    /** Loads the playlist of the player again. */
    public final void load(PlayerModel player) {
        // Unlike start, this never reads the cache and sends no count request; refresh subscribes
        // right away.
        stop();
        target = player;
        refresh();
    }

    public final void removeAt(int position) {
        synchronized (items) {
            // Out-of-range positions leave the rows alone, yet listeners are still notified; a
            // total of -1 becomes 0 here.
            if (position >= 0 && position < items.size()) {
                items.remove(position);
                totalCount = Math.max(0, totalCount - 1);
            }
        }
        notifyChanged();
    }

    public final void move(int from, int to) {
        synchronized (items) {
            if (from >= 0 && from < items.size() && to >= 0 && to < items.size()) {
                // Remove, then insert at to: moving 0 to 2 in [a, b, c] gives [b, c, a].
                items.add(to, items.remove(from));
            }
        }
        notifyChanged();
    }

    public final void clear() {
        stop();
        synchronized (items) {
            items.clear();
        }
        // Total 0 rather than -1 makes isComplete true, so a later start returns without loading.
        totalCount = 0;
        notifyChanged();
    }

    @Override
    public Cursor queryCursor() {
        // Each call gives a new cursor, and all of them read the same items list.
        return new RowCursor();
    }

    /** A cursor over the loader's rows that sees rows added after it was made. */
    private final class RowCursor extends AbstractCursor {

        private String value(int column) {
            // A position outside the list, such as after a removal, gives null instead of
            // throwing.
            synchronized (items) {
                int position = getPosition();
                return position >= 0 && position < items.size() ? items.get(position)[column] : null;
            }
        }

        @Override
        public int getCount() {
            synchronized (items) {
                return items.size();
            }
        }

        @Override
        public String[] getColumnNames() {
            return columnNames;
        }

        @Override
        public String getString(int column) {
            return value(column);
        }

        @Override
        public short getShort(int column) {
            // All numeric getters go through getDouble and truncate: "12.7" gives 12 from getInt.
            return (short) getLong(column);
        }

        @Override
        public int getInt(int column) {
            return (int) getLong(column);
        }

        @Override
        public long getLong(int column) {
            return (long) getDouble(column);
        }

        @Override
        public float getFloat(int column) {
            return (float) getDouble(column);
        }

        @Override
        public double getDouble(int column) {
            // Null, empty or non-numeric text gives 0, because parseDouble throws and every
            // exception is caught.
            try {
                return Double.parseDouble(value(column));
            } catch (Exception e) {
                return 0;
            }
        }

        @Override
        public boolean isNull(int column) {
            return value(column) == null;
        }

        @Override
        public boolean requery() {
            // Only observers are told; nothing is reloaded, since the cursor already reads the
            // list directly.
            onChange(true);
            return true;
        }
    }
}
