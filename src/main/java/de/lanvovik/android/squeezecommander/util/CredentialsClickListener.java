/*
 * Takes the typed username and password from the dialog's view and applies them to the server held
 * by DialogFactory.getCredentials. It saves them through the app settings and then dismisses the
 * credentials dialog in every case.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.ServerModel;

/**
 * Stores the entered credentials for the current server
 */
final class CredentialsClickListener implements DialogInterface.OnClickListener {

	private View view;
	private Activity activity;

	CredentialsClickListener(View view, Activity activity) {
		this.view = view;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Both fields are read before any check, so the view must contain cred_username and
		// cred_password TextViews.
		String username = ((TextView) view.findViewById(R.id.cred_username)).getText().toString();
		String password = ((TextView) view.findViewById(R.id.cred_password)).getText().toString();
		ServerModel server = DialogFactory.getCredentials();
		// With no pending server the typed values are discarded, but the dialog is still
		// dismissed.
		if (server != null) {
			server.setCredentials(username, password);
			SqueezeCommander.getSettings().putCredentials(activity, server);
		}
		DialogFactory.dismissCredentials();
	}
}
