/*
 * Search screen whose result list is either a global search over the current player or a sectioned
 * combined search, chosen by a flag that can be switched at runtime. loadContent builds or reuses
 * the model and binds a fresh BrowseAdapter to the list view. setActionListener then starts
 * loading, so loadContent must run first or menuList is null. The model outlives screen recreation
 * by leaving through getExtraState and coming back through setExtraState.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;
import android.util.Log;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.loader.CombinedLoader;
import de.lanvovik.android.squeezecommander.loader.GlobalSearchLoader;
import de.lanvovik.android.squeezecommander.loader.LoadListener;

public final class GlobalSearchScreen extends SearchableMenuItem {

	private boolean globalSearch = false;

	public GlobalSearchScreen(Context context, ValueMenuAction target, Handler handler,
			boolean globalPreferred) {
		super(context, target, handler);

		this.globalSearch = globalPreferred;
		this.searchText = target.getValue();
	}

	@Override
	public final void unload() {
		// Intentionally left empty
	}

	@Override
	public final void refreshContent() {
		menuList.unload();
	}

	@Override
	public final void loadContent() {
		// A model restored through setExtraState is reused as it stands instead of building a new
		// loader.
		boolean existing = (menuList != null);

		if (existing) {
			// getExtraState detached its listener before handing it on
			menuList.setListener(loadStateListener);

		} else if (globalSearch) {
			GlobalSearchLoader gsl = new GlobalSearchLoader(handler, SqueezeCommander
					.getCurrentPlayer());
			menuList = new DefaultBrowseMenu(handler, gsl, loadStateListener, menuItem);

		} else {
			CombinedLoader cl = new CombinedLoader(handler);
			menuList = new SectionedMenuAdapter(handler, cl, loadStateListener, menuItem);
		}

		adapter = new BrowseAdapter(context, handler, menuList);
		listView.setAdapter(adapter);
	}

	@Override
	public final boolean isSearchable() {
		return true;
	}

	@Override
	public final void setActionListener(MenuView target) {
		super.setActionListener(target);

		menuList.load();
	}

	@Override
	public final boolean isSearchEnabled() {
		// Search input is offered only while no search text was given.
		return searchText == null || searchText.length() == 0;
	}

	@Override
	protected final boolean isNotConnected() {
		// The query is pushed only when the base check reports a connection; the method returns
		// true in every case.
		if (!super.isNotConnected()) {
			menuList.setQuery(searchText);
		}
		return true;
	}

	@Override
	public final void setExtraState(Object data) {
		if (data instanceof MenuAdapterBase)
			menuList = (MenuAdapterBase) data;
	}

	@Override
	public final Object getExtraState() {
		menuList.setListener((LoadListener) null);
		return menuList;
	}

	public final void setGlobalSearch(boolean preferred) {
		Log.d("MenuScreenSearch", "GlobalSearch is now: " + (preferred ? "" : "de")
				+ "activated");
		this.globalSearch = preferred;
		// The old model is stopped and cleared so loadContent takes a creating branch; the new
		// adapter then gets this screen as listener and the current text is applied again.
		menuList.unload();
		menuList = null;
		loadContent();
		adapter.setListener(this);
		menuList.setQuery(searchText);
	}
}
