/*
 * Opens the per-server cache database and builds its tables from the manager's CacheBase list plus
 * the totals table. onOpen reruns onCreate, so tables missing at any open are created then.
 * replaceTables swaps every table for an empty one. It cancels loads, backs the tables up and
 * recreates them in one transaction, then drops the old copies and vacuums outside it.
 */
package de.lanvovik.android.squeezecommander.cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.SystemClock;
import android.util.Log;

final class DatabaseHelper extends SQLiteOpenHelper
{
	private DatabaseManager manager;

	DatabaseHelper(DatabaseManager manager, Context context)
	{
		// Schema version 1; a higher version passed here would make onUpgrade rebuild all tables.
		super(context, manager.databaseName, null, 1);
		this.manager = manager;
	}

	@Override
	public final void onOpen(SQLiteDatabase db)
	{
		Log.d("DbUtil", "onOpen() @" + manager.player.getLabel());
		this.onCreate(db);
	}
	
	@Override
	public final void onCreate(SQLiteDatabase db)
	{
		Log.d("DbUtil", "onCreate() @" + manager.player.getLabel());
		
		for (CacheBase table : manager.tables)
		{
			SystemClock.uptimeMillis();
			table.createTable(db);
			table.createIndexes(db);
		}
		manager.totals.createTable(db);
	}
	
	private void dropOldTables(SQLiteDatabase db)
	{
		Log.d("DbUtil", "dropOldTables() @" + manager.player.getLabel());
		
		for (CacheBase table : manager.tables)
		{	
			SystemClock.uptimeMillis();
			table.dropOldTable(db);
		}
	}
	
	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
	{
		Log.v("DBUTIL", "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
		replaceTables(db);
	}

	public final void replaceTables(SQLiteDatabase db)
	{
		db.beginTransaction();
		try
		{
			Log.d("DbUtil", "renameTables() @" + manager.player.getLabel());
		
			for (CacheBase table : manager.tables)
			{
				SystemClock.uptimeMillis();
				// Each table's comet load is cancelled before that table is backed up.
				table.cancel(manager.player.getCometConnection());
				table.backupTable(db);
			}
		
			// Creates the needed tables
			this.onCreate(db);
		
			// Mark the totals as not loaded
			manager.totals.put("totalSongs", "-1");
			db.setTransactionSuccessful();
		}
		finally
		{
			db.endTransaction();
		}
		// Dropping runs only after the commit, so the old copies go away once the new tables
		// exist.
		dropOldTables(db);
		
		db.execSQL("VACUUM"); // VACUUM cannot run inside a transaction
	}

}
