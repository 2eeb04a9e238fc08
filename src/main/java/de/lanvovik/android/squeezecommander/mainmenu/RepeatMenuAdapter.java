/*
 * Lists the loop of a search item through an indexed cursor loader and keeps the loaded model as
 * extra state. A restored view reuses that model instead of building a new loader. Each load wraps
 * the model in a fresh browse adapter.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.loader.IndexedCursorLoader;

public final class RepeatMenuAdapter extends ListMenu {
	private String title2;
	private MenuAdapterBase adapterItem;

    public RepeatMenuAdapter(Context context, Handler handler, SearchItem searchItem) {
    	super(context, searchItem, handler);
 	}

    private void bindLoop(MenuAdapterBase adapter) {
		// title2 holds the item name only when the item asks for a refresh; otherwise it is null.
		if (menuItem.needsRefresh()) {
            this.title2 = menuItem.getName();
		} else {
			this.title2 = null;
		}
		this.adapterItem = adapter;
		this.adapterItem.setListener(this.loadStateListener);
    }

    @Override
	public final void loadContent() {
    	// The loader is built only when no model exists yet, and the menu item must be a
    	// SearchItem.
    	if (this.adapterItem == null) {
			SearchItem searchItem = (SearchItem) this.menuItem;

			IndexedCursorLoader loader = new IndexedCursorLoader(
					this.handler,
					SqueezeCommander.getCurrentPlayer(),
					searchItem.getCommands(),
					searchItem.getParams(),
					"loop_loop", "count");
			bindLoop(new DefaultBrowseMenu(this.handler, loader, this.loadStateListener, this.menuItem));
		}
    	this.adapter = new BrowseAdapter(this.context, this.handler, this.adapterItem);
    	this.adapterItem.setListener(this.loadStateListener);
    	this.listView.setAdapter(this.adapter);
	}

    @Override
	public final void refreshContent() {
		this.adapterItem.unload();
	}

    @Override
    public final void setActionListener(final MenuView actionListener) {
    	super.setActionListener(actionListener);
    	// Starts loading, so loadContent or setExtraState must have set the model first.
    	this.adapterItem.load();
    }

	@Override
	public final void unload() {
	}

	@Override
	public final void setExtraState(Object extraState) {
		if (extraState instanceof MenuAdapterBase) {
			bindLoop((MenuAdapterBase) extraState);
		}
	}

	@Override
	public final Object getExtraState() {
		return this.adapterItem;
	}
}
