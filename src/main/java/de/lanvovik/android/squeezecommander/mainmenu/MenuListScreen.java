/*
 * Shows a browse list for a NativeMenuItem, picking a loader and a ListTypeMenu model from the
 * item's command name. For plain browsing, loadItems reads one of the current server's libraries
 * through a CacheCursorLoader. Otherwise it queries with the item's params plus a tags entry
 * through a paged, folder or search loader. applyModel stores the model in menuList and wires the
 * shared loadStateListener. loadContent wraps menuList in a BrowseAdapter for the list view, so
 * menuList must be set before loadContent, refreshContent, setActionListener or onLoadProgress
 * run. getExtraState and setExtraState hand the model out and back in, and loadContent only builds
 * a new model when none is set.
 */
package de.lanvovik.android.squeezecommander.mainmenu;

import android.content.Context;
import android.os.Handler;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.loader.AbstractLoader;
import de.lanvovik.android.squeezecommander.loader.AlbumColumns;
import de.lanvovik.android.squeezecommander.loader.CommandColumns;
import de.lanvovik.android.squeezecommander.loader.FileColumns;
import de.lanvovik.android.squeezecommander.loader.GenreColumns;
import de.lanvovik.android.squeezecommander.loader.ArtistColumns;
import de.lanvovik.android.squeezecommander.loader.TrackColumns;
import de.lanvovik.android.squeezecommander.loader.MediaColumns;
import de.lanvovik.android.squeezecommander.loader.PagedCursorLoader;
import de.lanvovik.android.squeezecommander.loader.PlaylistColumns;
import de.lanvovik.android.squeezecommander.loader.CacheCursorLoader;
import de.lanvovik.android.squeezecommander.loader.SearchCursorLoader;
import de.lanvovik.android.squeezecommander.loader.TrackListLoader;
import de.lanvovik.android.squeezecommander.loader.YearColumns;
import de.lanvovik.common.ArrayUtils;
import de.lanvovik.android.squeezecommander.util.Strings;

public final class MenuListScreen extends SearchableMenuItem
{
	/**
	 * Replaces the current model. Calling consumeScrollFlag here also decides whether the new
	 * model is sorted.
	 */
	private void applyModel(MenuAdapterBase menu)
	{
		this.menuList = menu;
		this.menuList.setListener(this.loadStateListener);
		this.menuList.setSorted(this.consumeScrollFlag());
	}

	/**
	 * Appends one tags entry. For example, params {"genre_id:4"} with tag "s" give {"genre_id:4",
	 * "tags:s"}.
	 */
	private static String[] withTag(String[] params, String tag) {
		return ArrayUtils.concat(params, new String[] { "tags:" + tag });
	}

	/**
	 * menuItem must be a NativeMenuItem, or the cast below throws. An unrecognised command leaves
	 * menuList unchanged, and the method returns true in every case.
	 */
	private boolean loadItems()
	{
		NativeMenuItem item = null;
		String cmd = null;
		String loopName = null;
		TrackListLoader folderLoader = null;
		CacheCursorLoader cacheLoader;
		SearchCursorLoader scloader;
		PagedCursorLoader pagedLoader;
		cmd = ((NativeMenuItem) this.menuItem).getCommandName();
		if("artists".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			// Plain browse reads the current server's artist library, indexed by textkey.
			// Otherwise artists are queried page by page, narrowed by the item's params.
			if(item.isPlainBrowse()) {
				cacheLoader = new CacheCursorLoader(this.handler, SqueezeCommander.getCurrentServer().getArtistLibrary(), "textkey");
				this.applyModel(new ListTypeMenu(this.handler, cacheLoader, this.loadStateListener, item, 0));
			} else {
				pagedLoader = new PagedCursorLoader(this.handler, 0, new String[] { "artists" }, withTag(item.getParams(), "s"), "artists_loop", ArtistColumns.columns, item.getItemName(), item.getItemValue());
				this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 0));
			}

		} else if("albums".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			if(item.isPlainBrowse()) {
				cacheLoader = new CacheCursorLoader(this.handler, SqueezeCommander.getCurrentServer().getAlbumLibrary(), "textkey");
				this.applyModel(new ListTypeMenu(this.handler, cacheLoader, this.loadStateListener, item, 1));
			} else {
				pagedLoader = new PagedCursorLoader(this.handler, 1, new String[] { "albums" }, withTag(item.getParams(), "lyjwas"), "albums_loop", AlbumColumns.columns, item.getItemName(), item.getItemValue());
				this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 1));
			}

		} else if("genres".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			if(item.isPlainBrowse()) {
				cacheLoader = new CacheCursorLoader(this.handler, SqueezeCommander.getCurrentServer().getGenreLibrary(), "textkey");
				this.applyModel(new ListTypeMenu(this.handler, cacheLoader, this.loadStateListener, item, 2));
			} else {
				pagedLoader = new PagedCursorLoader(this.handler, 2, new String[] { "genres" }, withTag(item.getParams(), "s"), "genres_loop", GenreColumns.columns, item.getItemName(), item.getItemValue());
				this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 2));
			}

		} else if("tracks".equals(cmd)) {
			// Tracks are sorted by track number unless the params already hold a sort: entry. For
			// example, {"album_id:7"} becomes {"album_id:7", "sort:tracknum", "tags:aldetyJK"}.
			// When the params are null, no sort is added and withTag receives null.
			String[] p = (item = ((NativeMenuItem)this.menuItem)).getParams();
			if(p != null) {
				if(!ArrayUtils.anyStartsWith(p, new StringBuilder().append("sort").append(":").toString())) {
					p = ArrayUtils.concat(p, new String[] { new StringBuilder().append("sort").append(":").append("tracknum").toString() });
				}
			}

			pagedLoader = new PagedCursorLoader(this.handler, 3, new String[] { "titles" }, withTag(p, "aldetyJK"), "titles_loop", TrackColumns.columns, item.getItemName(), item.getItemValue());
			this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 3));
		} else if("newmusic".equals(cmd)) {
			// New music has no plain-browse split and no index column; it always reads the
			// server's new-music library.
			cacheLoader = new CacheCursorLoader(this.handler, SqueezeCommander.getCurrentServer().getNewMusicLibrary(), null);
				this.applyModel(new ListTypeMenu(this.handler, cacheLoader, this.loadStateListener, this.menuItem, 1));
		} else if("artflow".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			if(item.isPlainBrowse()) {
				cacheLoader = new CacheCursorLoader(this.handler, SqueezeCommander.getCurrentServer().getArtflowLibrary(), "textkey");
				this.applyModel(new ListTypeMenu(this.handler, cacheLoader, this.loadStateListener, this.menuItem, 1));
			} else {
				// Paged artflow reuses the album query and appends sort:artflow after the tags
				// entry.
				String[] p = ArrayUtils.concat(withTag(item.getParams(), "lyjwas"), new String[] { "sort:artflow" });
				pagedLoader = new PagedCursorLoader(this.handler, 1, new String[] { "albums" }, p, "albums_loop", AlbumColumns.columns, item.getItemName(), item.getItemValue());
				this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, this.menuItem, 1));
			}

		} else if("musicfolder".equals(cmd)) {
			loopName = "folder_loop";
			item = (NativeMenuItem)this.menuItem;
			// Folder browsing uses a TrackListLoader. onLoadProgress later checks its all-tracks
			// flag to switch the window type and header.
			folderLoader = new TrackListLoader(this.handler, new String[] { "musicfolder" }, withTag(item.getParams(), "s"), loopName, FileColumns.columns, item.getItemName(), item.getItemValue());
			folderLoader.setIndexColumn("textkey");
			this.applyModel(new ListTypeMenu(this.handler, folderLoader, this.loadStateListener, item, 8));
		} else if("playlists".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			pagedLoader = new PagedCursorLoader(this.handler, 9, new String[] { "playlists" }, withTag(item.getParams(), "s"), "playlists_loop", PlaylistColumns.columns, item.getItemName(), item.getItemValue());
			// Caching is turned off for playlists, as it is for radios below.
			pagedLoader.disableCache();
			this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 9));
		} else if("playlistTracks".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			pagedLoader = new PagedCursorLoader(this.handler, 3, MediaColumns.mediaTypes, withTag(item.getParams(), "aldetyJK"), "playlisttracks_loop", MediaColumns.PLAYLIST_TRACKS, item.getItemName(), item.getItemValue());
			this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 3));
		} else if("radios".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			// The loop name is the first param plus "s_loop", so a first param "x" gives
			// "xs_loop". The params must be non-null and non-empty for this indexing.
			scloader = new SearchCursorLoader(this.handler, item.getParams(), new StringBuilder().append(new StringBuilder().append(item.getParams()[0]).append("s").toString()).append("_loop").toString(), CommandColumns.columns, item.getItemName(), item.getItemValue());
			scloader.disableCache();
			this.applyModel(new ListTypeMenu(this.handler, scloader, this.loadStateListener, item, 10));
		} else if("years".equals(cmd)) {
			item = (NativeMenuItem)this.menuItem;
			// Years pass null params, so the item's filter params are not sent.
			pagedLoader = new PagedCursorLoader(this.handler, 12, new String[] { "years" }, null, "years_loop", YearColumns.columns, item.getItemName(), item.getItemValue());
			this.applyModel(new ListTypeMenu(this.handler, pagedLoader, this.loadStateListener, item, 12));
		}
		return true;
	}

	/**
	 * Builds the model only when none exists. It then always creates a fresh BrowseAdapter over
	 * the model and re-attaches the listener.
	 */
	public final void loadContent()
	{
		boolean hasMenu = this.menuList != null;
		if(!hasMenu) {
			this.loadItems();
		}

		this.adapter = new BrowseAdapter(this.context, this.handler, this.menuList);
		this.menuList.setListener(this.loadStateListener);
		this.listView.setAdapter(this.adapter);
	}

	/**
	 * Only unloads the model's data; it does not rebuild or reload it.
	 */
	public final void refreshContent() {
		this.menuList.unload();
	}

	/**
	 * Loading of the model starts once the action listener is attached, so menuList must already
	 * be set.
	 */
	public final void setActionListener(MenuView roll) {
		super.setActionListener(roll);
		this.menuList.load();
	}

	/**
	 * The initial search text comes from the item's search term.
	 */
	public MenuListScreen(Context context, Handler handler, NativeMenuItem item)
	{
		super(context, item, handler);
		this.searchText = item.getSearchTerm();
	}

	public final void unload() {
	}

	/**
	 * Plain-browse items show a caching message; everything else shows a loading message.
	 */
	public final String getLoadingMessage() {
		return this.menuItem instanceof NativeMenuItem
				&& ((NativeMenuItem)this.menuItem).isPlainBrowse() ? Strings
				.getString(R.string.CACHING_IN_PROGRESS) : Strings
				.getString(R.string.LOADING);
	}

	/**
	 * Only a MenuAdapterBase is accepted. Anything else, including null, is ignored and the
	 * current model stays.
	 */
	public final void setExtraState(Object data)
	{
		if(data instanceof MenuAdapterBase) {
			this.applyModel((MenuAdapterBase)data);
		}

	}

	/**
	 * Returns the model so that it can be passed back in later through setExtraState.
	 */
	public final Object getExtraState()
	{
		return this.menuList;
	}

	/**
	 * Searchable only for commands that have a search hint, and not when the params filter by
	 * genre_id.
	 */
	public final boolean isSearchable()
	{
		return this.getSearchHint() != null
				&& !ArrayUtils.anyStartsWith(this.menuItem.getParams(), "genre_id:");
	}

	protected final boolean isNotConnected()
	{
		// When the inherited check returns false, the screen rebuilds in order. It unloads the old
		// model, pushes the current search text into the item as its filter, builds a new model,
		// starts its load and rebinds the adapter. The method returns true either way.
		if(!super.isNotConnected()) {
			this.menuList.unload();
			((NativeMenuItem)this.menuItem).setFilter(this.searchText);
			this.loadItems();
			this.menuList.load();
			this.loadContent();
		}

		return true;
	}

	public final String getSearchHint()
	{
		// Maps artists, albums, artflow, genres and tracks to hint strings. Any other command gets
		// null, which makes isSearchable false.
		String cmd = ((NativeMenuItem)this.menuItem).getCommandName();
		return "artists".equals(cmd) ? Strings.getString(R.string.ARTIST_SEARCH)
				: "albums".equals(cmd) ? Strings.getString(R.string.ALBUM_SEARCH)
						: "artflow".equals(cmd) ? Strings
								.getString(R.string.ALBUM_SEARCH) : "genres"
										.equals(cmd) ? Strings
												.getString(R.string.SEARCH)
												: "tracks".equals(cmd) ? Strings
														.getString(R.string.TRACK_SEARCH)
														: null;
	}

	/**
	 * Acts only on TrackListLoader models while an action listener is set. When the all-tracks
	 * flag differs from isTopLevel, the window type becomes 1 if flagged and 0 if not. The header
	 * item is then added or cleared, and the adapter is rebuilt.
	 */
	protected final void onLoadProgress(int progress) {
		super.onLoadProgress(progress);
		if(this.actionListener != null) {
			AbstractLoader loader = this.menuList.loader;
			if(loader instanceof TrackListLoader) {
				boolean isFlagged = ((TrackListLoader)loader).isAllTracks();
				if(isFlagged != this.isTopLevel()) {
					this.actionListener.setWindowType(isFlagged ? 1 : 0);
					if (isFlagged) {
						this.menuList.setHeaderItem(new MenuKey(null));
					} else {
						this.menuList.setHeaderItem(null);
					}

					this.loadContent();
				}

			}
		}
	}
}
