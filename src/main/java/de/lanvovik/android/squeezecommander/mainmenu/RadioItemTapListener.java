/*
 * Reacts to a tap on a radio row by selecting the matching loader item through the ItemListLoader,
 * refreshing the adapter and, if a listener is set, dispatching the item's "do" action.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.util.Log;
import android.view.View;

import de.lanvovik.android.squeezecommander.loader.ItemListLoader;
import de.lanvovik.format.json.model.JsonItem;

final class RadioItemTapListener implements View.OnClickListener {

	private BrowseAdapter owner;

	private int position;

	private JsonItem item;

	RadioItemTapListener(BrowseAdapter outer, int position, JsonItem item) {
		this.owner = outer;
		this.position = position;
		this.item = item;
	}

	@Override
	public void onClick(View v) {

		if (owner.model.loader instanceof ItemListLoader) {
			// Link to model object
			ItemListLoader dl = (ItemListLoader) owner.model.loader;

			// Get the clicked item
			CheckState s = owner.model.locateItem(position);

			// A row that does not resolve, or whose state is not enabled, leaves the selection
			// unchanged.
			if (s != null && s.isEnabled()) {

				// And notify the model
				dl.selectItem(s.position);
				owner.notifyDataSetChanged();

				if (owner.listener != null) {
					MenuItem2 action = MenuItemHelper.createActionItem(null, item, "do");
					owner.listener.onMenuItem(action);
				}
			}

		} else {
			// Selection needs an ItemListLoader; with any other loader the tap is only logged as a
			// warning.
			Log.w("MetaAdapter", "Loader " + owner.model.loader
					+ " is not a DirectLoader. Unable to process RadioButton action!");
		}
	}
}
