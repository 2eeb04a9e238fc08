/*
 * Feeds server-wide status pushes into one ServerModel through onServerStatusUpdate, building one
 * ServerStatus per message.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.squeezer.ServerStatus;

final class ServerStatusListener implements ResponseListener
{
	/**
	 * Bound once at construction, so every status goes to this same model.
	 */
	private ServerModel model;

	ServerStatusListener(ServerModel model)
	{
		this.model = model;
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{}

	@Override
	public void onMessage(JsonItem json)
	{
		// Every pushed message becomes a ServerStatus handed to the model. Responses are ignored.
		ServerStatus status = new ServerStatus(json);
		model.onServerStatusUpdate(status);
	}
}
