/*
 * PagedCursorLoader for track lists that can check whether every loaded row is a track, using the
 * "type" column position from FileColumns.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;

import java.util.ArrayList;

public final class TrackListLoader extends PagedCursorLoader {

  public TrackListLoader(Handler handler, String[] listQuery, String[] request, String playerId,
          String[] cols, String indexColumn, final String trackTitle) {
    super(handler, 8, listQuery, request, playerId, cols, indexColumn, trackTitle);
  }

  /** True if every loaded row has the type "track". */
  public final boolean isAllTracks() {
    ArrayList<String[]> items = getItems();

    boolean retval = true;

    // Finds the position of "type" in FileColumns.columns. If the name is absent, the result is
    // false.
    int c_type = -1;
    for (int i = 0; i < FileColumns.columns.length; i++) {
      if ("type".equals(FileColumns.columns[i])) {
        c_type = i;
        break;
      }
    }
    if (c_type >= 0) {
      // Locks the shared items list so rows cannot change during the scan. An empty list yields
      // true.
      synchronized (items) {
        for (int i = 0; i < items.size(); i++) {
          String[] data = items.get(i);
          if (!"track".equals(data[c_type])) {
            retval = false;
            break;
          }
        }
      }
    } else {
      retval = false;
    }
    return retval;
  }

}
