/*
 * Handles volume replies for one player. When a request finishes and the connection asks for a
 * refresh, it sends getexternalvolumeinfo. Pushed messages carry a dataArray of flag strings that
 * set the player's version to 0, 1 or 2. A change to version triggers refresh and load-start
 * notifications.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.comet.PlayerRequest;
import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonArray;
import de.lanvovik.format.json.model.JsonItem;

final class VolumeListener implements ResponseListener
{
	private PlayerModel player;

	VolumeListener(PlayerModel player)
	{
		this.player = player;
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
		if (done)
		{
			if (player.connection.shouldRefresh())
			{
				player.send(new PlayerRequest("getexternalvolumeinfo"));
			}
		}
	}

	@Override
	public void onMessage(JsonItem json)
	{
		JsonArray dataArray = json.getArray("dataArray");
		// Needs more than one entry. "relative:1" gives 2 and wins over "precise:1". Either
		// "precise:1" or digitalVolumeControl gives 1, and anything else 0.
		if ((dataArray != null) && (dataArray.length() > 1))
		{
			int newBootVal = 0;
			boolean preciseMode = false;
			boolean relativeMode = false;
			for (int i = 0; i < dataArray.length(); i++)
			{
				String str = dataArray.getString(i);
				if ("relative:1".equals(str))
				{
					relativeMode = true;
				}
				else if ("precise:1".equals(str))
				{
					preciseMode = true;
				}
			}
			if (relativeMode)
			{
				newBootVal = 2;
			}
			else if (preciseMode || player.digitalVolumeControl)
			{
				newBootVal = 1;
			}
			// Notifications fire only on a change. For example, flags "precise:1" and "x" give 1,
			// and a version of 0 becomes 1.
			if (newBootVal != player.version)
			{
				player.version = newBootVal;
				SyncGroup group = SqueezeCommander.getCurrentPlayerEntry();
				// Refresh is sent only if the current sync group holds this player and has no
				// slaves. Load start is announced on every change.
				if (group != null && group.hasPlayerId(player.playerId) && group.getSlaveCount() == 0)
				{
					SqueezeCommander.notifyRefresh();
				}
				SqueezeCommander.notifyLoadStart();
			}
		}
	}
}
