package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class CapabilityFListener implements ResponseListener
{
	private ServerModel model;

	CapabilityFListener(ServerModel model)
	{
		this.model = model;
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
	}

	/**
	 * sendSubscriptions is true only when "_can" equals 1. A null message or any other value turns
	 * it off.
	 */
	@Override
	public void onMessage(JsonItem json)
	{
		// Prüfen, ob Request accepted wurde
		if (json != null && json.getInt("_can") == 1)
		{
			model.sendSubscriptions = true;
		}
		else
		{
			model.sendSubscriptions = false;
		}
	}
}
