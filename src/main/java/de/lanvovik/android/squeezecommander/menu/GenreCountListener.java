/*
 * Handles pushed genre counts. While the server is connected and no library load is running, it
 * compares the sent count with the local genre library's count. Any difference, higher or lower,
 * rebuilds the library tables and reloads all library data. Responses are ignored.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class GenreCountListener implements ResponseListener
{
	private ServerModel model;

	GenreCountListener(ServerModel model)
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
				// check if we've got the right number of genres
				int listedGenres = json.getInt("count");
				if (!model.library.isLoading() && listedGenres != model.getGenreLibrary().getCount())
				{
					Log.d("ServerModel", "########## CheckGenresCount: " + listedGenres + "/" + model.getGenreLibrary().getCount());
					model.library.recreateTables();
					model.library.loadData();
				}
			}
			catch (Exception e)
			{
				// A failure while reading the count or reloading is only printed, so the library
				// stays as it was.
				e.printStackTrace();
			}
		}
	}
}
