/*
 * Keeps a PlayerModel in step with the server. Each pushed message is parsed into a PlayerStatus
 * tagged with the player's id and applied. Each request response only sets the player's subscribed
 * flag.
 */
package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.comet.ResponseListener;
import de.lanvovik.format.json.model.JsonItem;
import de.lanvovik.squeezer.PlayerStatus;

final class PlayerStatusListener implements ResponseListener
{
	private PlayerModel player;

	/**
	 * Forwards pushed player messages to the player and tracks subscription state.
	 */
	PlayerStatusListener(PlayerModel player)
	{
		this.player = player;
	}

	@Override
	public void onMessage(JsonItem json)
	{
		// Every pushed message is turned into a PlayerStatus for this player.
		player.applyStatus(new PlayerStatus(player.playerId, json));
	}

	@Override
	public void onResponse(JsonItem json, boolean done)
	{
		// subscribed mirrors the done flag of the latest response.
		player.subscribed = done;
	}
}
