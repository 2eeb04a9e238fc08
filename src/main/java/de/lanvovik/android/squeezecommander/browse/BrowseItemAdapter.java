/*
 * Fills one browse list row from a JSON item: up to three text lines, a fourth slot for the chosen
 * option, either a position number or a right arrow, and an icon. The icon comes from a resource,
 * the default cover, or a server URL loaded through the shared image loader. Rows are reused, so
 * each slot the item may leave empty is set or cleared explicitly. A null item shows a loading
 * line instead.
 */
package de.lanvovik.android.squeezecommander.browse;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.lanvovik.android.squeezecommander.AppSettings;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItem2;
import de.lanvovik.android.squeezecommander.mainmenu.MenuItemHelper;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;
import de.lanvovik.android.squeezecommander.util.Helper;
import de.lanvovik.android.squeezecommander.views.BrowseItem;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

public final class BrowseItemAdapter extends BrowseAdapter {
    /**
     * When true, items carrying sqcmdrIdx show their position number instead of the arrow.
     */
    private boolean showIndex;
    public BrowseItemAdapter(Context context, LayoutInflater inflater, boolean showIndex) {
		super(context, inflater);
		this.showIndex = showIndex;
    }

    public final View bindItemView(JsonItem model, JsonItem json, int index,
			View row, ViewGroup parent) {

    	BrowseItem item;

		if (row == null) {
		    row = inflater.inflate(R.layout.listitem_default, parent, false);
		}

		item = (BrowseItem)row;
		// Reset first, because a recycled row may still carry the placeholder state of the item it
		// showed before; only a URL icon turns it back on.
		item.setIconPlaceholder(false);
		// The list index is stored as the row's tag, and the same index is passed to the image
		// loader below.
		item.setTag(Integer.valueOf(index));

		if (json != null) {
		    String result = "";
		    if (json.hasValue("text"))
		    	result = json.getString("text");
			// Slot 3 is cleared before the choice lookup so a reused row never keeps the previous
			// item's choice text.
			item.setText(3, null);
		    // selectedIndex counts from 1, and values of 0 or below show no choice. For example, 2
		    // selects choiceStrings[1], and an index past the array end leaves slot 3 empty.
		    int selectedIndex = json.getInt("selectedIndex");
		    if (selectedIndex > 0) {
		    	selectedIndex--;
		    	JsonArray choices = json.getArray("choiceStrings");
			    if (choices != null && selectedIndex < choices.size()) {
			    	String choice = choices.getString(selectedIndex);
			    	if (choice != null && choice.length()>0) {
			    		item.setText(3, choice);
			    	}
			    }
		    }
	
		    // The text is split on newlines and fills slots 0 to 2, and any fourth line or later
		    // is dropped. Text with two lines fills slots 0 and 1, and the loop below clears slot
		    // 2.
		    String[] lines = result.split("\n");
		    for (int i=0; i<3; i++) {
		    	if (i<lines.length) {
		    		item.setText(i, lines[i]);
		    	}
		    }
		    for (int i=lines.length; i<3; i++) {
		    	item.setText(i, null);
		    }
	
		    String orderString = "";
		    // sqcmdrIdx is zero-based and shown plus one, so 0 appears as "1". A row that shows an
		    // index never gets the arrow.
		    int orderInt = json.getInt("sqcmdrIdx", -1);
		    if (showIndex && orderInt>=0) {
		    	orderString = ""+(orderInt+1);
			    item.setTitle(orderString);
			    item.setRightIcon(null);
		    } else {
			    MenuItem2 actionItem = MenuItemHelper.createActionItem(model, json, "go");
			    // The arrow appears when the item has a go action without a subtitle, a more
			    // action while indexes are off, or an item loop, unless its style is itemNoAction.
			    if ((actionItem != null && (actionItem.getSubtitle()==null || actionItem.getSubtitle().length()==0))
			    		|| (MenuItemHelper.hasMoreAction(model, json) && !showIndex)
			    		|| MenuItemHelper.hasItemLoop(json)
			    		) {
			    	if (json==null || !"itemNoAction".equals(json.getString("style")))
			    		item.setRightIcon(SqueezeCommander.getSettings().arrowRight);
			    	else
			    		item.setRightIcon(null);
			    } else {
			    	item.setRightIcon(null);
			    }
		    }
	
		    String icon = json.getString("icon");
		    String iconId = json.getString("icon-id");
		    int iconResId = json.getInt("sqcmdrIconResId");
		    // Icon precedence is a local resource id above 0 first, then icon-id "0" for the
		    // default cover, then a server cover URL.
		    if (iconResId>0) {
		    	item.setIconResource(iconResId);
		    } else if ("0".equals(iconId)) {
		    	item.setIcon(SqueezeCommander.getSettings().defaultCover);
		    } else {
		    	String iconUrl;
		    	// An icon-id containing a slash is passed as the icon path itself with no separate
		    	// id; otherwise icon and icon-id both go to the URL builder.
		    	if (iconId!=null && iconId.contains("/")) {
		    		iconUrl = Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(), iconId, null, AppSettings.smallCoverSize, AppSettings.smallCoverSize, false);
		    	} else {
		    		iconUrl = Helper.buildCoverUrl(SqueezeCommander.getCurrentServer(), icon, iconId, AppSettings.smallCoverSize, AppSettings.smallCoverSize, false);
		    	}
		    	// With a URL the row shows the placeholder. If list covers are enabled it loads
		    	// the image at the small cover size, passing the downloading and default covers;
		    	// otherwise it uses the fixed default cover resource.
		    	if (iconUrl!=null && iconUrl.length()>0) {
		        	item.setIconPlaceholder(true);
			    	if(SqueezeCommander.getSettings().isShowCoverArtLists()){
		    			CachedImageLoader.getInstance().load(item, iconUrl, SqueezeCommander.getSettings().downloadingCover, SqueezeCommander.getSettings().defaultCover, index, AppSettings.smallCoverSize, this);
		            } else {
		    	    	item.setIconResource(R.drawable.defaultcover50);
		            }
		        } else {
		        	item.setIcon((Bitmap)null);
		        }
		    }
		} else {
			// Without data the row is cleared and shows only its index and a loading text, for
			// example "4. Loading..." for index 4.
			item.clear();
		    item.setText(0, ""+index+". Loading...");
		}

		return item;
    }
}
