/*
 * Remove button handler for one row of the additional-server list. It deletes that server object
 * from the settings list and refreshes the adapter while the preferences activity still holds the
 * list view.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.view.View;

import de.lanvovik.squeezer.Server;

final class RemoveServerListener implements View.OnClickListener {
    private AdditionalServersAdapter adapter;
    private Server server;
    
    RemoveServerListener(final AdditionalServersAdapter adapter,
                         final Server server) {
        this.adapter = adapter;
        this.server = server;
    }
    
	@Override
	public final void onClick(View v) {
		adapter.preferences.settings.getAdditionalServers().remove(server);
        if (adapter.preferences.serverListView != null) {
        	adapter.notifyDataSetChanged();
        }
	}
}
