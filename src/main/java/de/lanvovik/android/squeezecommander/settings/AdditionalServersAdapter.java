/*
 * List adapter that shows the settings' additional servers, one row per entry. It reads the live
 * list on every call, so changes made by the add, remove and clear listeners appear after
 * notifyDataSetChanged. Each row shows the name, host:port, the MAC address when it is valid, and
 * a remove button.
 */
package de.lanvovik.android.squeezecommander.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.squeezer.Server;

final class AdditionalServersAdapter extends BaseAdapter {
    private Context context;

    private LayoutInflater inflater;
    
    /**
     * Package-visible so RemoveServerListener can reach the settings through the adapter.
     */
    final SqueezePreferences preferences;
    
    public AdditionalServersAdapter(SqueezePreferences preferences, Context context) {
        super();
        this.preferences = preferences;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

	@Override
	public final int getCount() {
		return preferences.settings.getAdditionalServers().size();
	}

	@Override
	public final Object getItem(int id) {
		return preferences.settings.getAdditionalServers().get(id);
	}

	@Override
	public final long getItemId(int position) {
		// Positions double as ids, so an id only stays stable until the list changes.
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View v;
		
		if (convertView == null) {
            v = inflater.inflate(R.layout.listitem_additional_server, null);
        } else {
        	v = convertView;
        }
		
		Server server = (Server)getItem(position);
        if (server != null) {
        	TextView name    = (TextView)  v.findViewById(R.id.server_name);
        	TextView address = (TextView)  v.findViewById(R.id.server_ip);
        	TextView mac     = (TextView)  v.findViewById(R.id.mac);
        	ImageButton del  = (ImageButton) v.findViewById(R.id.remove);
        	
        	name.setText(server.getName());
        	address.setText(server.getHost() + ":" + server.getPort());
        	
            String macAddr = server.getMacAddress();
        	if (server.hasValidMacAddress()) {
            	mac.setText(macAddr);
            	mac.setVisibility(View.VISIBLE);
        	} else {
            	// GONE rather than INVISIBLE removes the MAC line's space, so rows without a valid
            	// MAC are shorter.
            	mac.setVisibility(View.GONE);
        	}
        	
    		// A new listener is bound on every call because a recycled row may previously have
    		// shown a different server.
    		del.setOnClickListener(new RemoveServerListener(this, server));
        }
        
		return v;
	}
}
