/*
 * List loader whose rows are JSON items held in a list guarded by its own lock. The count blends
 * the loaded rows, the server's total and maxCount. The response fields supply the window title
 * and the base action template.
 */
package de.lanvovik.android.squeezecommander.loader;

import java.util.ArrayList;

import android.os.Handler;

import de.lanvovik.format.json.model.JsonItem;

/**
 * Rows kept as JSON items, as a server menu response gives them: the items of the loop, the count
 * of all items, and the response itself. Rows not loaded yet read as null.
 */
public abstract class ItemListLoader extends AbstractLoader {
    /** The last response. */
    protected JsonItem currentItem;
    /** All items on the server; -1 while unknown. */
    protected int totalCount = -1;
    protected final ArrayList items = new ArrayList();
    protected final String loopKey;
    protected final String listKey;
    int itemIndex;

    public ItemListLoader(Handler handler, String loopKey, String listKey) {
        super(handler);
        this.loopKey = loopKey;
        this.listKey = listKey;
    }

    @Override
    public Object getItem(int position) {
        synchronized (items) {
            // A negative position, or one past the loaded rows, yields null instead of an
            // exception.
            return position >= 0 && position < items.size() ? items.get(position) : null;
        }
    }

    @Override
    public int getItemCount() {
        synchronized (items) {
            // With 30 rows loaded, a total of 120 and maxCount 100, the count is 100. Before a
            // total is known, it is just 30.
            return totalCount < 0 ? items.size() : Math.max(items.size(), Math.min(totalCount, maxCount));
        }
    }

    @Override
    public boolean isComplete() {
        synchronized (items) {
            // With a total of 120 and maxCount 100, the list counts as complete at 100 rows. While
            // the total is -1, it never does.
            return totalCount >= 0 && items.size() >= Math.min(totalCount, maxCount);
        }
    }

    /** Marks the item at the position as the chosen radio entry and the other radio entries as not chosen. */
    public void selectItem(int position) {
        synchronized (items) {
            for (int i = 0; i < items.size(); i++) {
                JsonItem item = (JsonItem) items.get(i);
                try {
                    // Items without a radio field are left alone. A failed put is printed, and the
                    // loop goes on.
                    if (item != null && item.has("radio")) item.put("radio", i == position ? 1 : 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** The title of the response's window, or null. */
    public String getTitle() {
        JsonItem window = currentItem != null ? currentItem.getObject("window") : null;
        // A missing response or a missing window object both give null.
        return window != null ? window.getString("text") : null;
    }

    @Override
    public String getWindowId() {
        return getTitle();
    }

    /** The response's "base" object, the template of the items' actions. */
    public JsonItem getBaseItem() {
        return currentItem != null ? currentItem.getObject("base") : null;
    }

    /** Drops all rows and totals, then tells the listener. */
    protected void clearAll() {
        synchronized (items) {
            items.clear();
        }
        totalCount = -1;
        itemIndex = 0;
        currentItem = null;
        name = null;
        // The listener hears onComplete after the reset, so it learns the list is now empty.
        notifyChanged();
    }
}
