/*
 * Fixes the item type at 10 and sends no extra params; its postProcess marks search rows and then
 * lets PagedCursorLoader fill the header column.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;

/**
 * A directory such as "radios" or "music_services". Its rows are of type 10; rows whose type
 * column says "search" are of type 11, so that they get a search input.
 */
public final class SearchCursorLoader extends PagedCursorLoader {

    public SearchCursorLoader(Handler handler, String[] command, String loopName, String[] columns, String sortColumn,
            String headerColumn) {
        super(handler, 10, command, null, loopName, columns, sortColumn, headerColumn);
    }

    @Override
    String[] postProcess(String[] row) {
        for (int i = 0; i < columnNames.length; i++) {
            if ("type".equals(columnNames[i]) && "search".equals(row[i])) {
                // Index 1 is written directly, whatever the column is called; in layouts such as
                // TrackColumns that is itemtype.
                row[1] = "11";
            }
        }
        return super.postProcess(row);
    }
}
