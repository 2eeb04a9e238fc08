package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.squeezer.PlayerStatus;

final class EventRelay implements ResponseListener
{
	private PlayerModel window;

	/**
	 * Forwards pushed player messages to the window and tracks subscription state.
	 */
	EventRelay(PlayerModel window)
	{
		this.window = window;
	}

	@Override
	public void onMessage(JsonItem json)
	{
		// Every pushed message is turned into a PlayerStatus for this window's player.
		window.applyStatus(new PlayerStatus(window.playerId, json));
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
		// subscribed mirrors the done flag of the latest response.
		window.subscribed = done;
	}
}
