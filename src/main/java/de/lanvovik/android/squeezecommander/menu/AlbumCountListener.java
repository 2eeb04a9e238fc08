/*
 * Handles pushed album counts: while the server is connected and no library load is running, it
 * compares the sent count with the local album library's count. On a mismatch it rebuilds the
 * library tables and reloads all data. Responses are ignored.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class AlbumCountListener implements ResponseListener
{
	private ServerModel model;

	AlbumCountListener(ServerModel model)
	{
		this.model = model;
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
	}

	@Override
	public void onMessage(JsonItem json)
	{
		if (model.isConnected())
		{
			try
			{
				int listedAlbums = json.getInt("count");
				if (!model.library.isLoading() && listedAlbums != model.getAlbumLibrary().getCount())
				{
					Log.d("ServerModel", "########## CheckAlbumsCount: " + listedAlbums + "/" + model.getAlbumLibrary().getCount());
					model.library.recreateTables();
					model.library.loadData();
				}
			}
			catch (Exception e)
			{
				// Any exception from reading the count or reloading is only printed, so a bad
				// message leaves the library unchanged.
				e.printStackTrace();
			}
		}
	}
}
