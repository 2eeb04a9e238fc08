/*
 * Handles pushed menu-status messages for one player. When the payload has the expected shape, it
 * schedules a DataArrayTask on the application handler, carrying this listener, the nested array
 * and the name. Replies to requests do no work.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class MenuStatusListener implements ResponseListener
{
	/**
	 * The player this listener serves, set once in the constructor and visible to the package.
	 */
	final PlayerModel player;

	MenuStatusListener(PlayerModel player)
	{
		this.player = player;
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
	}

	@Override
	public void onMessage(JsonItem json)
	{
		// Only a dataArray of exactly four entries is handled. Entry 2 is the name.
		JsonArray dataArray = json.getArray("dataArray");
		if (dataArray.length() == 4)
		{
			JsonArray array = dataArray.nestedArray();
			String name = dataArray.getString(2);
			// The work is handed to the application handler, not run on the callback's thread.
			SqueezeCommander.getHandler().post(new DataArrayTask(MenuStatusListener.this, array, name));
		}
	}
}
