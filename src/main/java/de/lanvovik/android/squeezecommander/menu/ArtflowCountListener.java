/*
 * Handles pushed artflow album counts: while connected and with no library load running, it
 * compares the sent count with the artflow library's count. A mismatch refreshes only the artflow
 * library and leaves the shared tables untouched. Responses are ignored.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.util.Log;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class ArtflowCountListener implements ResponseListener
{
	private ServerModel model;

	ArtflowCountListener(ServerModel model)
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
				if (!model.library.isLoading() && listedAlbums != model.getArtflowLibrary().getCount())
				{
					Log.d("ServerModel", "########## CheckArtflowCount: " + listedAlbums + "/" + model.getArtflowLibrary().getCount());
					model.getArtflowLibrary().refresh();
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
