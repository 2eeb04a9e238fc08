/*
 * Handles the OK button of the new-server dialog. It reads name, host, MAC and port from the
 * dialog's view and builds a Server. It appends the server to the additional-server list unless an
 * equal one is already there, then refreshes the list adapter; for a duplicate it shows a toast
 * instead.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.squeezer.Server;

final class AddServerListener implements DialogInterface.OnClickListener {
    private SqueezePreferences preferences;
    private View view;
    
    AddServerListener(final SqueezePreferences preferences, final View view) {
        this.preferences = preferences;
        this.view = view;
    }
    
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        String name = ((TextView)view.findViewById(R.id.server_name)).getText().toString();
        String ip = ((TextView)view.findViewById(R.id.server_ip)).getText().toString();
        String mac = ((TextView)view.findViewById(R.id.mac)).getText().toString();
        String port = ((TextView)view.findViewById(R.id.port)).getText().toString();
        
        // The port falls back to 9000 when the field is empty or not a number: "abc" leaves 9000,
        // while "9001" gives 9001.
        int portint = 9000;
        try {
            portint = Integer.parseInt(port);
        } catch (Exception e) {
            // ignore
        }
        
        Server server = new Server(ip, name, portint);
        server.setMacAddress(mac);
        
        // Locking the list covers both the duplicate scan and the add, so no other code
        // synchronizing on the same list can insert between them. Equality is decided by
        // Server.equals.
        synchronized (preferences.settings.getAdditionalServers()) {
            boolean exists = false;
            for (Server other : preferences.settings.getAdditionalServers()) {
                if (server.equals(other)) {
                    exists = true;
                    break;
                }
            }
            
            if (!exists) {
                preferences.settings.getAdditionalServers().add(server);
                
                if (preferences.serverAdapter != null) {
                    preferences.serverAdapter.notifyDataSetChanged();
                }
            } else {
                Toast.makeText(preferences, R.string.SERVER_ALREADY_EXISTS, Toast.LENGTH_LONG).show();
            }
        }
    }
}
