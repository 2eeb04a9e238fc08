/*
 * Relays data-set change and invalidation events from an observed model to the BrowseAdapter, so
 * the bound list view follows the model.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.database.DataSetObserver;

final class AdapterObserver extends DataSetObserver {

	private BrowseAdapter owner;

	AdapterObserver(BrowseAdapter outer) {
		super();
		this.owner = outer;
	}

	@Override
	public void onChanged() {
		owner.notifyDataSetChanged();
	}

	@Override
	public void onInvalidated() {
		owner.notifyDataSetInvalidated();
	}
}
