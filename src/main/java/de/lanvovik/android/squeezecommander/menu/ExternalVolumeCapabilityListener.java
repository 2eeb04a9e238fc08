/*
 * Sets externalVolumeAvailable on a ServerModel from a capability reply; onResponse does nothing,
 * and each message overwrites the flag, so the latest one decides.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;

final class ExternalVolumeCapabilityListener implements ResponseListener
{
	/**
	 * The model whose flag each message sets.
	 */
	private ServerModel model;

	ExternalVolumeCapabilityListener(ServerModel model)
	{
		this.model = model;
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
	}

	/**
	 * externalVolumeAvailable is true only when "_can" equals 1. A null message or any other value turns
	 * it off.
	 */
	@Override
	public void onMessage(JsonItem json)
	{
		// Prüfen, ob Request accepted wurde
		if (json != null && json.getInt("_can") == 1)
		{
			model.externalVolumeAvailable = true;
		}
		else
		{
			model.externalVolumeAvailable = false;
		}
	}
}
