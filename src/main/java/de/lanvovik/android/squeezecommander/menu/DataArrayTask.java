package de.lanvovik.android.squeezecommander.menu;

import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.format.json.model.JsonArray;

/**
 * Posted by PlaylistListener. It applies the menu data to the owner's window, then announces the
 * player change.
 */
final class DataArrayTask implements Runnable
{
	private PlaylistListener owner;
	private JsonArray array;
	private String name;

	DataArrayTask(PlaylistListener owner, JsonArray array, String name)
	{
		this.owner = owner;
		this.array = array;
		this.name = name;
	}

	@Override
	public final void run()
	{
		owner.window.handleMenuAction(array, name);
		SqueezeCommander.notifyPlayerChanged(owner.window);
	}
}
