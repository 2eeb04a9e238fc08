/*
 * Sets globalSearchAvailable on a ServerModel from a capability reply; onResponse does nothing,
 * and each message overwrites the flag, so the latest one decides.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class GlobalSearchCapabilityListener implements ResponseListener
{
	private ServerModel model;

	GlobalSearchCapabilityListener(ServerModel model)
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
		// globalSearchAvailable is true only when "_can" equals 1. A null message or any other value clears
		// it.
		if (json != null && json.getInt("_can") == 1)
		{
			model.globalSearchAvailable = true;
		}
		else
		{
			model.globalSearchAvailable = false;
		}
	}
}
