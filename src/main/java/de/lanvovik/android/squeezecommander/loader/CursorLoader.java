/*
 * Base for loaders backed by an Android Cursor. The cursor comes lazily from the subclass's
 * queryCursor, is closed by stop and is fetched again when next needed. Each change notification
 * requeries it before passing the notification on.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.database.Cursor;
import android.os.Handler;
import android.widget.AlphabetIndexer;
import android.widget.SectionIndexer;

public abstract class CursorLoader extends AbstractLoader {
    private Cursor cursor = null;
    private String indexColumn;

    public CursorLoader(Handler handler) {
        super(handler);
    }

    /**
     * Asks the subclass again when there is no cursor yet or stop has closed it.
     */
    Cursor ensureCursor() {
        if (this.cursor == null || this.cursor.isClosed()) {
            this.cursor = queryCursor();
        }
        return this.cursor;
    }

    public final void setIndexColumn(String indexColumn) {
        this.indexColumn = indexColumn;
    }

    @Override
    public final Object getItem(int i) {
        Cursor ensureCursor = ensureCursor();
        if (ensureCursor != null) {
            try {
                // Returns the shared cursor moved to row i, not a copy, so the caller must read it
                // before the next getItem moves it.
                if (ensureCursor.moveToPosition(i)) {
                    return ensureCursor;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        // Clamped to 0..maxCount, so 250 rows with maxCount 100 gives 100. It is zero before
        // ensureCursor first runs and after the cursor is closed.
        return (this.cursor == null || this.cursor.isClosed()) ? 0 : Math.max(Math.min(this.cursor.getCount(), this.maxCount), 0);
    }

    @Override
    public final int getPosition() {
        return getItemCount();
    }

    public final void requery() {
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.requery();
        }
    }

    @Override
    public final SectionIndexer getSectionIndexer() {
        if (this.indexColumn != null) {
            Cursor ensureCursor = ensureCursor();
            return new AlphabetIndexer(ensureCursor, ensureCursor.getColumnIndex(this.indexColumn), " #ABCDEFGHIJKLMNOPQRSTUVWXYZ");
        }
        return null;
    }

    public abstract int countRows();

    @Override
    public void start() {
        super.start();
    }

    @Override
    public void stop() {
        super.stop();
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.close();
        }
    }

    public abstract Cursor queryCursor();

    @Override
    public final void notifyRangeChanged(int i, int i2) {
        // Requery comes first so listeners read the fresh rows.
        requery();
        super.notifyRangeChanged(i, i2);
    }

    @Override
    public final void notifyChanged() {
        requery();
        super.notifyChanged();
    }
}
