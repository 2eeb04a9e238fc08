/*
 * Runnable that shows its message as a short toast, using the SqueezeCommander instance as
 * context.
 */
package de.lanvovik.android.squeezecommander.menu;

import android.widget.Toast;

import de.lanvovik.android.squeezecommander.SqueezeCommander;

final class ToastTask implements Runnable
{
	private ServerModel model;
	private String message;

	ToastTask(ServerModel model, String message)
	{
		this.model = model;
		this.message = message;
	}

	@Override
	public final void run()
	{
      // Toast.makeText needs a thread with a Looper, so run must execute on one, such as the main
      // thread.
      Toast.makeText(SqueezeCommander.getInstance(), message, Toast.LENGTH_SHORT).show();
	}
}
