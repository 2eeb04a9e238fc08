package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.format.json.model.JsonArray;

/**
 * Posted by MenuStatusListener. It applies the menu data to the owner's player, then announces the
 * menu reset.
 */
final class DataArrayTask implements Runnable
{
	private MenuStatusListener owner;
	private JsonArray array;
	private String name;

	DataArrayTask(MenuStatusListener owner, JsonArray array, String name)
	{
		this.owner = owner;
		this.array = array;
		this.name = name;
	}

	@Override
	public final void run()
	{
		owner.player.handleMenuAction(array, name);
		SqueezeCommander.notifyMenuReset(owner.player);
	}
}
