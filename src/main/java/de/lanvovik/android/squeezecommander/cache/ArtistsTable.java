/*
 * Defines the artists cache table: its schema, its single index on textkey, the column list used
 * by loaders and the comet subscription that fills it. createLoader sends the "artists" command
 * with tags:s and sort:album and routes the results to an ArtistWriter built on this table.
 * getLimit takes the expected row count from the server model.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.database.sqlite.SQLiteDatabase;

import de.lanvovik.android.squeezecommander.loader.ArtistColumns;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.comet.CometClient;
import de.lanvovik.comet.Subscription;
import de.lanvovik.format.TextFormatter;

public final class ArtistsTable extends CacheBase
{
	public ArtistsTable(DatabaseManager databaseHelper)
	{
		super(databaseHelper, "artists", "textkey");
	}
	
	@Override
	public final void createTable(SQLiteDatabase db)
	{
		// Produces a table with an autoincrement _id plus itemtype, id, artist and textkey; IF NOT
		// EXISTS lets this run on every open without error.
		String sql = TextFormatter.format ( "CREATE TABLE IF NOT EXISTS %s (%s INTEGER PRIMARY KEY AUTOINCREMENT, "
										+ " %s %s, %s %s, %s %s, %s %s)",
			table,
			"_id", 
			"itemtype", "INTEGER",
			"id", "VARCHAR", 
			"artist", "VARCHAR",
			"textkey", "VARCHAR");
		db.execSQL(sql);
	}
	
	@Override
	public final void createIndexes(SQLiteDatabase db)
	{
		db.execSQL(TextFormatter.format("CREATE INDEX IF NOT EXISTS %s on %s (%s)", "textkeyIdx", table, "textkey"));
	}
	
	@Override
	public final void dropIndexes(SQLiteDatabase db)
	{
		db.execSQL("DROP INDEX IF EXISTS textkeyIdx");
	}
	
	@Override
	public final String[] getColumns()
	{
		return ArtistColumns.columns;
	}
	
	@Override
	public final Subscription createLoader(CometClient client)
	{
		return new Subscription(new ArtistWriter(this), new String[] {"artists"}, "artists_loop", new String[] {"tags:s", "sort:album"});
	}

	@Override
	protected final int getLimit() 
	{
		// With no player model the limit falls back to 1.
		ServerModel player = helper.getPlayer();
		if (player != null)
		{
			return player.getArtistCount();
		}
		return 1;
	}
}
