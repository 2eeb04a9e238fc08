/*
 * Builds and shows a pop-up action menu for one server entry when its view is clicked. The actions
 * offered depend on the server's comet state, its server type, whether it is a MySqueezebox server
 * and whether it is connected. Each action item gets its own click listener, built around this
 * instance so the listener can reach the controller and the server.
 */
package de.lanvovik.android.squeezecommander.nowplaying;

import android.view.View;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.util.Strings;

final class ContextMenuClickListener implements View.OnClickListener {
	/**
	 * Controller passed on to each action listener through this instance.
	 */
	final NowPlayingController controller;
	/**
	 * Server whose state decides which actions appear and which the actions operate on.
	 */
	final ServerModel item;
	
	ContextMenuClickListener(NowPlayingController controller, ServerModel item) {
		this.controller = controller;
		this.item = item;
	}
	
	@Override
	public final void onClick(View v) {
		// A new pop-up is built on every click, so the action list always reflects the server's
		// state at that moment.
		net.londatiga.android.QuickAction quickAction = new net.londatiga.android.QuickAction(v, true);

		// All six action items are created up front, but only those the checks below pick are
		// added to the pop-up.
		net.londatiga.android.ActionItem connectButton = new net.londatiga.android.ActionItem(null,
				Strings.getString(R.string.CONNECT),
				new ConnectClickListener(this));
		net.londatiga.android.ActionItem disconnectButton = new net.londatiga.android.ActionItem(null,
				Strings.getString(R.string.DISCONNECT),
				new DisconnectClickListener(this));
		net.londatiga.android.ActionItem registerButton = new net.londatiga.android.ActionItem(null,
				Strings.getString(R.string.MSB_REGISTRATION),
				new ServerOptionsClickListener(this));
		net.londatiga.android.ActionItem deleteButton = new net.londatiga.android.ActionItem(null,
				Strings.getString(R.string.REMOVE_FROM_LIST),
				new RemoveServerClickListener(this));
		net.londatiga.android.ActionItem wolButton = new net.londatiga.android.ActionItem(null,
				Strings.getString(R.string.CONFIGURE_WOL),
				new WolMacDialogClickListener(this));
		net.londatiga.android.ActionItem ignoreButton = new net.londatiga.android.ActionItem(null,
				Strings.getString(R.string.IGNORE_SERVER),
				new IgnoreServerClickListener(this));

		// states 1 and 7 offer connecting, all others disconnecting
		if(item.getCometState()==1||
       item.getCometState()==7) {
			quickAction.addActionItem(connectButton);
		} else {
			quickAction.addActionItem(disconnectButton);
		}
		// Removal is offered in comet state 1 or for server type 1. For example, a server in state
		// 7 of type 0 that is not a MySqueezebox server gets connect, WOL and ignore, but no
		// remove.
		if( item.getCometState() == 1 || 
				item.getServerType() == 1 ) {
			quickAction.addActionItem(deleteButton);
		}
		// A MySqueezebox server gets the registration action only while connected. Any other
		// server gets the WOL configuration instead.
		if(item.isMySqueezeboxServer()) {
			if(item.isConnected()) {
				quickAction.addActionItem(registerButton);
			}
		} else {
			quickAction.addActionItem(wolButton);
		}
		quickAction.addActionItem(ignoreButton);

		quickAction.show();
	}
}
