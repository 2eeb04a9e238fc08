/*
 * Owns one server's cache database: the five table caches, the totals store and the helper that
 * opens the file. loadData records the server's counts in totals and starts a comet load for every
 * table except artflow, which is only marked dirty. recreateTables cancels loads and has the
 * helper swap in empty tables. isLoading reports true during that rebuild or while any table's
 * isLoaded() is true.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import de.lanvovik.android.squeezecommander.menu.ServerModel;

public final class DatabaseManager
{
	private final Context context;
	public ArtflowCache artflow;
	public StatusCache totals;
	final ServerModel player;
	private final DatabaseHelper helper;
	public AlbumCache albums;
	public NewMusicCache newMusic;
	public ArtistsTable artists;
	public GenreCache genres;
	/**
	 * Array order is the order in which tables are created, backed up, loaded and cancelled.
	 */
	CacheBase[] tables;
	String databaseName;

	private boolean loading = false;
	

	public DatabaseManager(Context context, ServerModel player)
	{
		this.albums = new AlbumCache(this);
		this.newMusic = new NewMusicCache(this);
		this.artflow = new ArtflowCache(this);
		this.artists = new ArtistsTable(this);
		this.genres = new GenreCache(this);
		this.totals = new StatusCache(this);
		
		this.tables = new CacheBase[5];
		this.tables[0] = this.albums;
		this.tables[1] = this.newMusic;
		this.tables[2] = this.artflow;
		this.tables[3] = this.artists;
		this.tables[4] = this.genres;
		
		this.context = context;
		this.player = player;

		// Host and port joined by a comma name the file, so each server gets its own database.
		databaseName = player.getHost() + "," + player.getPort();
		helper = new DatabaseHelper(this, this.context);
	}

	public final void loadData()
	{
		Log.d("DbUtil", "loadData() @" + player.getLabel());
		// Counts are stored as strings; elsewhere "-1" marks a total as not loaded.
		totals.put("totalAlbums", "" + player.getAlbumCount());
		totals.put("totalArtists", "" + player.getArtistCount());
		totals.put("totalGenres", "" + player.getGenreCount());
		totals.put("totalSongs", "" + player.getSongCount());
		
		// artflow is never loaded here; it is only marked dirty.
		for (CacheBase table : tables)
		{
			if (table != artflow)
			{
				table.load(player.getCometConnection());
			}
			else
			{
				table.markDirty();
			}
		}
	}
	
	public final void closeDatabase()
	{
		Log.d("DbUtil", "close() Database, " + databaseName);
		this.helper.close();
	}

	public final SQLiteDatabase getDatabase()
	{
		// SQLiteOpenHelper opens the database on the first call and returns the same open instance
		// until close.
		return this.helper.getWritableDatabase();
	}
	
	public final ServerModel getPlayer()
	{
		return this.player;
	}

	public final void recreateTables()
	{
		Log.d("DbUtil", "recreateTables() @" + player.getLabel());
		// The flag keeps isLoading true for the whole rebuild, even after cancelLoading has
		// stopped each table's load.
		loading = true;
		cancelLoading();
		helper.replaceTables(helper.getWritableDatabase());
		loading = false;
	}

	public final void cancelLoading()
	{
		boolean cancelled = false;
		Log.d("DbUtil", "cancelLoading() @" + player.getLabel());
		for (CacheBase table : tables)
		{
			if (table.isLoaded())
			{
				cancelled = true;
			}
			table.cancel(player.getCometConnection());
		}
		
		if (cancelled)
		{
			// totalSongs is reset only when at least one table reported isLoaded() before
			// cancelling; every table is cancelled either way.
			totals.put("totalSongs", "-1");
		}
	}

	public final boolean isLoading()
	{
		if (!loading)	// No table rebuild is running
		{
			for (CacheBase table : tables)
			{
				if (table.isLoaded())
				{
					return true;
				}
			}
			return false;
		}
		else
		{
			return true;
		}
	}
}
