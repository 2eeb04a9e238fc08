/*
 * Runs artwork pre-caching on its own named thread: run passes the album cache's artwork ids and
 * the server model to the shared CachedImageLoader.
 */
package de.lanvovik.android.squeezecommander.cache;

import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.CachedImageLoader;

final class LoadAlbumsThread extends Thread
{
	private AlbumCache albums;
	private ServerModel player;

	LoadAlbumsThread(AlbumCache albums, String name, ServerModel player)
	{
		super(name);
		this.albums = albums;
		this.player = player;
	}
	
	@Override
	public final void run()
	{
		CachedImageLoader.getInstance().preCache(albums.getArtworkIds(), player);
	}
}
