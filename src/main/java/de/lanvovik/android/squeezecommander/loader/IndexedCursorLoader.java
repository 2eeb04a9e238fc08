/*
 * DirectLoader that reports no index column. After the base handling of each result item, it marks
 * the item for the XML browser and numbers audio items in arrival order under "sqcmdrIdx", using
 * the inherited itemIndex counter.
 */
package de.lanvovik.android.squeezecommander.loader;

import android.os.Handler;

import de.lanvovik.android.squeezecommander.util.BrowseUtils;
import de.lanvovik.comet.CometListener;
import de.lanvovik.format.json.model.JsonItem;

final public class IndexedCursorLoader extends DirectLoader {

  @Override
  public final String getIndexColumn() {
    return null;
  }


  public IndexedCursorLoader(Handler handler, CometListener callback, String[] listQuery, String[] request, String listName, String countName) {
    super(handler, callback, listQuery, request, listName, countName);
  }

  @Override
  protected final void showResult(JsonItem item) {
    if (item == null) {
      return;
    }

    super.showResult(item);
    BrowseUtils.markXmlBrowser(item);
    // Only items with isaudio 1 are numbered: for a sequence of audio, folder, audio, the two
    // audio items get consecutive values and the folder gets none.
    if (item.getInt("isaudio") == 1) {
      try {
        item.put("sqcmdrIdx", itemIndex++);
      } catch (Exception ex) {
        ex.printStackTrace();
      }
    }
  }
}
