/*
 * Handles pushed artist counts: while the server is connected and no library load is running, it
 * compares the sent count with the local artist library's count. A mismatch rebuilds the library
 * tables and reloads everything, not just the artists. Responses are ignored.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class ArtistCountListener implements ResponseListener
{
	private ServerModel model;

	ArtistCountListener(ServerModel model)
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
				int listedArtists = json.getInt("count");
				if (!model.library.isLoading() && listedArtists != model.getArtistLibrary().getCount())
				{
					Log.d("ServerModel", "########## CheckArtistsCount: " + listedArtists + "/" + model.getArtistLibrary().getCount());
					model.library.recreateTables();
					model.library.loadData();
				}
			}
			catch (Exception e)
			{
				// Exceptions are printed and swallowed, so the caller never sees them.
				e.printStackTrace();
			}
		}
	}
}
