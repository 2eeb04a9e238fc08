/*
 * Base class for the SQLite-backed caches of server library lists: a subclass supplies the schema,
 * the columns and the Subscription that streams rows into the table, and this class runs the life
 * cycle. load cancels any running subscription, subscribes a new one and calls onStart. The writer
 * attached to the subscription calls onProgress for each packet and onComplete on disconnect. Each
 * of those three methods reports the sync to SqueezeService when it is running, then posts a
 * notifier Runnable to the app handler; the notifier fans the event out to every registered
 * CacheListener while holding the lock on listeners. query, queryById and getCount read the table.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.service.SqueezeService;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.Subscription;

import java.util.ArrayList;

public abstract class CacheBase implements CacheListener {
    protected DatabaseManager helper;

    /**
     * The ORDER BY clause for query and queryById; null leaves the order to SQLite.
     */
    private String orderBy;
    protected String table;
    /**
     * Nonzero only between load and a later cancel or onComplete, which is what isLoaded reports.
     */
    private long lastUpdated = 0L;
    /**
     * Percent done for the current load, from 0 to 100; set by onProgress and by the start and
     * complete notifiers.
     */
    protected int progress = 0;
    /**
     * Guarded by its own lock; the notifier classes iterate this list directly.
     */
    ArrayList listeners = new ArrayList();
    private Subscription loader = null;

    /**
     * Cached row count; -1 means unknown and makes getCount query the table again.
     */
    private int count = -1;
    /**
     * Set by markDirty and cleared only when a new load begins.
     */
    private boolean dirty = false;


    public CacheBase(DatabaseManager aHelper, String aTable, String orderBy) {
        helper = aHelper;
        table = aTable;
        this.orderBy = orderBy;
    }

    public final String getTable() {
        return table;
    }

    public abstract void createTable(SQLiteDatabase db);

    public abstract void createIndexes(SQLiteDatabase db);

    public abstract void dropIndexes(SQLiteDatabase db);

    public final void dropOldTable(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + table + "_old");
    }

    /**
     * Moves the current table aside as table_old. The earlier backup and the table's indexes are
     * dropped first, so neither the rename nor a later createIndexes collides with them.
     */
    public final void backupTable(SQLiteDatabase db) {
        db.beginTransaction();
        try {
            dropOldTable(db);
            dropIndexes(db);
            db.execSQL("ALTER TABLE " + table + " RENAME TO " + table + "_old");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public abstract String[] getColumns();

    public final synchronized void refresh() {
        if (helper != null) {
            // Reloads from the selected server's comet connection.
            load(helper.getPlayer().getCometConnection());
        }
    }

    public synchronized void load(CometClient comet) {
        // Allows at most one subscription per cache: a running one is cancelled before the next
        // starts.
        if (loader != null) {
            cancel(comet);
        }
        lastUpdated = System.currentTimeMillis();
        dirty = false;
        loader = createLoader(comet);
        // A null loader means no onStart call and no subscription.
        if (loader != null) {
            onStart();
            comet.subscribe(loader);
        }
    }

    protected abstract Subscription createLoader(CometClient CometClient);

    public final synchronized void cancel(CometClient CometClient) {
        if (loader != null) {
            loader.cancel(CometClient);
            loader = null;
            // Clears the in-progress mark and tells the service that this table's sync has ended.
            lastUpdated = 0L;
            if (SqueezeService.instance != null) {
                SqueezeService.instance.finishDbSync(helper.getDatabase(), table);
            }
        }
    }

    public final boolean isLoaded() {
        return lastUpdated > 0L;
    }

    public final void addListener(CacheListener listener) {
        if (listener != null) {
            synchronized (listeners) {
                if (!listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }

            // Brings a new listener up to date: with no load running it receives onComplete;
            // otherwise it receives onStart and then the current percent. Both are posted, and
            // like every notification they reach all registered listeners, not only the new one.
            if (!isLoaded()) {
                SqueezeCommander.getHandler().post(new CompleteOnAttach(this));
            } else {
                SqueezeCommander.getHandler().post(new StartAndProgressOnAttach(this));
            }
        }
    }

    public final void removeListener(CacheListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    @Override
    public final void onStart() {
        if (SqueezeService.instance != null) {
            // getLimit sets the size of the sync that is reported to the service.
            int count = getLimit();
            SqueezeService.instance.startDbSync(helper.getDatabase(), table, 0, count);
        }
        SqueezeCommander.getHandler().post(new StartNotifier(this));
    }

    @Override
    public final void onComplete() {
        lastUpdated = 0L;
        if (SqueezeService.instance != null) {
            SqueezeService.instance.finishDbSync(helper.getDatabase(), table);
        }
        SqueezeCommander.getHandler().post(new CompleteNotifier(this));
    }

    @Override
    public final void onProgress(int offset, int total) {
        if (SqueezeService.instance != null) {
            // The reported total is capped by getMaxItems: for example, 1000 rows with a maximum
            // of 200 reports 200.
            SqueezeService.instance.startDbSync(helper.getDatabase(), table, offset, Math.min(total, getMaxItems()));
        }
        // Percent done: for example, offset 250 of a total of 1000 gives 25.
        progress = (offset * 100) / total;
        // New rows have arrived, so the cached count is dropped.
        count = -1;
        SqueezeCommander.getHandler().post(new ProgressNotifier(this, offset, total));
    }

    protected abstract int getLimit();

    public final int getCount() {
        if (count < 0) {
            final SQLiteDatabase db = helper.getDatabase();
            if (db != null) {
                try {
                    // count(*) always yields one row, so an empty table stores 0. count stays -1
                    // only if the database is unavailable or the query throws, and a throw also
                    // recreates the tables.
                    Cursor cursor = db.rawQuery("select count(*) from " + table, null);
                    if (cursor.moveToFirst()) {
                        count = cursor.getInt(0);
                    }
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                    helper.recreateTables();
                }
            }
        }
        return count;
    }

    /**
     * Upper bound on the total reported in onProgress; it is unlimited unless a subclass caps it.
     */
    public int getMaxItems() {
        return Integer.MAX_VALUE;
    }

    public final Cursor query() {
        Cursor cursor = null;
        final SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            try {
                // Returns null when the database is unavailable or the query fails; a failure also
                // recreates the tables.
                cursor = db.query(table, getColumns(), null, null, null, null, orderBy);
            } catch (Exception e) {
                e.printStackTrace();
                helper.recreateTables();
            }
        }
        return cursor;
    }

    public final Cursor queryById(String id) {
        final SQLiteDatabase db = helper.getDatabase();
        if (db != null) {
            try {
                // Unlike query, a failure here just returns null and does not recreate the tables.
                return db.query(table, getColumns(), "id=?", new String[]{id}, null, null, orderBy);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns null here; caches that hold artwork override this method.
     */
    public ArrayList getArtworkIds() {
        return null;
    }

    public final void markDirty() {
        dirty = true;
    }

    public final boolean isDirty() {
        return dirty;
    }

    /**
     * Cancels any load, then replaces the table with an empty one and keeps the previous contents
     * as table_old, all inside one outer transaction that backupTable's own transaction nests
     * within. Any exception is printed and swallowed; the transaction is then not marked
     * successful, so its changes roll back.
     */
    public final void rebuild() {
        try {
            final SQLiteDatabase db = helper.getDatabase();
            db.beginTransaction();
            try {
                cancel(helper.getPlayer().getCometConnection());
                dropOldTable(db);
                backupTable(db);
                dropIndexes(db);
                createTable(db);
                createIndexes(db);
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
