/*
 * Merges one page of JSON results into a PagedCursorLoader's row list, then asks the loader to
 * load its pending page. Each JSON item becomes a String row: the first two cells are the absolute
 * index and the loader's itemType, and the remaining cells are read from the item by the loader's
 * column names and passed through postProcess. Rows are appended in arrival order, or inserted
 * sorted by a column when the loader has an initialIndex. The items list is locked for each
 * insert.
 */
package de.lanvovik.android.squeezecommander.loader;

import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class ListMerger implements Runnable {
    private ResultCallback owner;
    private JsonArray items;
    private int offset;
    private int total;

    ListMerger(ResultCallback _owner, int _total, JsonArray _items, int _offset) {
        owner = _owner;
        total = _total;
        items = _items;
        offset = _offset;
    }

    @Override
    public final void run() {
        int i, j, pos;
        final PagedCursorLoader loader = owner.loader;
        // totalCount never exceeds maxCount; for example, total 500 with maxCount 200 gives 200.
        loader.totalCount = Math.min(total, loader.maxCount);
        if (items != null) {
            for (i = 0; i < items.size(); i++) {
                int index = offset + i;
                JsonItem jsonItem = items.getItem(i);

                if (jsonItem != null) {
                    String[] row = new String[owner.loader.columnNames.length];
                    // The absolute position in the full result: for example, offset 100 and i 3
                    // give "103".
                    row[0] = index + "";
                    row[1] = owner.loader.itemType + "";

                    for (j = 2; j < owner.loader.columnNames.length; j++) {
                        row[j] = jsonItem.getString(owner.loader.columnNames[j]);
                    }
                    synchronized (owner.loader.items) {
                        if (owner.loader.initialIndex < 0) {
                            final String[] processed = owner.loader.postProcess(row);
                            owner.loader.items.add(processed);
                        } else {
                            // insert behind every row whose sort column is less or equal
                            for (pos = 0; pos < owner.loader.items.size(); pos++) {
                                if (((String[]) owner.loader.items.get(pos))[owner.loader.initialIndex].compareTo(row[owner.loader.initialIndex]) > 0) {
                                    break;
                                }
                            }
                            final String[] processed = owner.loader.postProcess(row);
                            owner.loader.items.add(pos, processed);
                        }
                    }
                }
            }
        }
        // Reports the merged row count, not the packet size, against the capped total.
        loader.notifyRangeChanged(loader.items.size(), owner.loader.totalCount);
        // Hands the loader its pending page to load next.
        loader.loadPage(loader.getPendingPage());
    }
}
