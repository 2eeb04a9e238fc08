/*
 * Builds the app's dialogs from integer ids, using the activity held by SqueezeCommander as their
 * context, and keeps the server whose credentials the credentials dialog edits. createDialog
 * returns a new progress dialog, alert dialog or inflated about or changelog dialog for each known
 * id. The credentials dialog (id 5) is built with a generic title, and fillCredentialsDialog then
 * fills its username, password and title from the server stored by setCredentials. That server is
 * static state shared by every caller: setCredentials must run before filling for the fields to
 * change, and dismissCredentials clears it.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import de.lanvovik.android.squeezecommander.HostPort;
import de.lanvovik.android.squeezecommander.R;
import de.lanvovik.android.squeezecommander.SqueezeCommander;
import de.lanvovik.android.squeezecommander.menu.ServerModel;
import de.lanvovik.android.squeezecommander.nowplaying.MainActivity;

import java.util.ArrayList;

public final class DialogFactory {
	
	// server whose credentials are shown in the credentials dialog
	static ServerModel currentCredentials = null;

	/**
	 * Returns a new dialog for the given id, or null when no activity is available or the id has
	 * no case, for example 0 or 3. Most progress dialogs here are cancelable and differ only in
	 * their message.
	 */
	public static Dialog createDialog(int id) {

		Activity activity = SqueezeCommander.getActivity();
		if (activity == null) return null;

		switch (id) {
		
		case 2: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(Strings.getString(R.string.TRYING_TO_CONNECT));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			return pDialog;
		}
		
		case 4: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(Strings.getString(R.string.CONNECTING_FOR));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			return pDialog;
		}
		
		case 5: {
			LayoutInflater factory = LayoutInflater.from(activity);
			// Inflated without a parent because the builder attaches it as the dialog's content;
			// the positive-button listener is given this same layout view.
			final View layout = factory.inflate(R.layout.alert_dialog_credentials, null);
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The title names a generic server here; fillCredentialsDialog replaces it with
			// host:port once a server is set.
			builder.setTitle(Strings.getFormattedString(R.string.CREDENTIALS_FOR_X, "Server"));
			builder.setView(layout)
					.setPositiveButton(Strings.getString(R.string.OK), new CredentialsClickListener(layout, activity))
					.setNegativeButton(Strings.getString(R.string.CANCEL), new DismissClickListener())
					.setCancelable(true)
					.setOnCancelListener(new DismissCancelListener());
			
			return builder.create();
		}
		
		case 6: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(Strings.getString(R.string.SEARCHING_FOR_PLAYERS));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			return pDialog;
		}
		
		case 7: {
			LayoutInflater factory = LayoutInflater.from(activity);
			final View layout = factory.inflate(R.layout.alert_dialog_about, null);
			((TextView) layout.findViewById(R.id.version)).setText(
					Strings.getFormattedString(R.string.APP_NAME_WITH_VERSION,
							Helper.getAppVersion(activity, MainActivity.class)));
			
			TextView revision = ((TextView) layout.findViewById(R.id.revision));
			String revisionText = "Git Revision " + Strings.getString(R.string.GIT_REV);
			// The beta label is added on a second line only when the settings report a beta build.
			if (SqueezeCommander.getSettings().isBetaVersion() == true) {
				revisionText += "\nBeta " + Strings.getString(R.string.BETA_VERSION);	
			}
			revision.setText(revisionText);
			
			return new AlertDialog.Builder(activity)
								.setTitle(Strings.getString(R.string.ABOUT_SHORT))
								.setView(layout)
			        			.setPositiveButton(Strings.getString(R.string.OK), null)
			        			.create();
		}
		
		case 8: {
			// The missing player is logged as a warning each time this dialog is built.
			Log.w("DialogFactory", Strings.getString(R.string.NO_PLAYER_FOUND));
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Strings.getString(R.string.NO_PLAYER_FOUND));
			builder.setMessage(Strings.getString(R.string.NO_PLAYER_FOUND_LONG))
					.setNeutralButton(Strings.getString(R.string.OK), null)
					.setCancelable(true);

			return builder.create();
		}
		
		case 9: {
			// Not cancelable, so the OK button and its listener bound to the activity are the only
			// way out.
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Strings.getString(R.string.FATAL_ERROR));
			builder.setMessage(Strings.getString(R.string.FATAL_SERVICE_ERROR))
					.setPositiveButton(Strings.getString(R.string.OK), new ExitDownloadsClickListener(activity))
					.setCancelable(false);

			return builder.create();
		}
		
		case 10: {
			return createChangelogDialog(activity);
		}
		
		case 11: {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// setMessage takes the resource id directly here rather than going through Strings,
			// and this dialog has no title.
			builder.setMessage(R.string.SCAN_WARNING)
					.setPositiveButton(Strings.getString(R.string.OK), null)
					.setCancelable(true);

			return builder.create();
		}
		
		case 12: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(Strings.getString(R.string.PLEASE_WAIT));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			return pDialog;
		}
		
		case 14: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(Strings.getString(R.string.PLEASE_WAIT));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			// Unlike the plain wait dialog (id 12), cancelling this one also runs a listener bound
			// to the activity.
			pDialog.setOnCancelListener(new FinishCancelListener(activity));
			return pDialog;
		}
		
		case 1: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			pDialog.setMessage(Strings.getString(R.string.CONNECTING_TO_WIFI));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			return pDialog;
		}
		
		case 99: {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setTitle(Strings.getString(R.string.ARE_YOU_SURE));
			builder.setMessage(Strings.getString(R.string.FORCED_EXIT_WARNING))
					.setPositiveButton(Strings.getString(R.string.OK), new ExitNotificationClickListener(activity))
					.setNegativeButton(Strings.getString(R.string.CANCEL), null)
					.setCancelable(true);

			return builder.create();
		}

		case 13: {
			ProgressDialog pDialog = new ProgressDialog(activity);
			// Not cancelable, so it stays until code dismisses it, and unlike the other progress
			// dialogs it is not marked indeterminate.
			pDialog.setTitle(R.string.PLEASE_WAIT);
			pDialog.setMessage(Strings.getString(R.string.FETCHING_DOWNLOAD_INFO));
			pDialog.setCancelable(false);
			return pDialog;
		}
		
		default:
			break;
		}
		return null;
	}

	/**
	 * Creates the dialog first and then fills the layout's content group; views added after
	 * create() still appear because the dialog holds this same layout view.
	 */
	private static Dialog createChangelogDialog(Activity activity) {
		LayoutInflater factory = LayoutInflater.from(activity);
		final View layout = factory.inflate(R.layout.alert_dialog_changelog, null);
		ViewGroup content = (ViewGroup) layout.findViewById(R.id.content);
		
		Dialog dialog = new AlertDialog.Builder(activity)
								.setTitle(Strings.getString(R.string.CHANGELOG_LONG))
								.setView(layout)
			        			.setPositiveButton(Strings.getString(R.string.OK), null)
			        			.create();
		
		// Each HostPort carries the version label in host and the changelog string resource id in
		// port, and list order is display order, newest first.
		ArrayList<HostPort> changelogEntries = new ArrayList<HostPort>();
		
		changelogEntries.add(new HostPort("0.9.6.1", R.string.CHANGELOG_0_9_6_1));
		changelogEntries.add(new HostPort("0.9.6", R.string.CHANGELOG_0_9_6));
		changelogEntries.add(new HostPort("0.9.5.3", R.string.CHANGELOG_0_9_5_3));
		changelogEntries.add(new HostPort("0.9.5.2", R.string.CHANGELOG_0_9_5_2));
		changelogEntries.add(new HostPort("0.9.5.1", R.string.CHANGELOG_0_9_5_1));
		changelogEntries.add(new HostPort("0.9.5", R.string.CHANGELOG_0_9_5));
		changelogEntries.add(new HostPort("0.9.4.2", R.string.CHANGELOG_0_9_4_2));
		changelogEntries.add(new HostPort("0.9.4.1", R.string.CHANGELOG_0_9_4_1));
		changelogEntries.add(new HostPort("0.9.4", R.string.CHANGELOG_0_9_4));
		changelogEntries.add(new HostPort("0.9.3.4", R.string.CHANGELOG_0_9_3_4));
		changelogEntries.add(new HostPort("0.9.3.3", R.string.CHANGELOG_0_9_3_3));
		changelogEntries.add(new HostPort("0.9.3.2", R.string.CHANGELOG_0_9_3_2));
		changelogEntries.add(new HostPort("0.9.3.1", R.string.CHANGELOG_0_9_3_1));
		changelogEntries.add(new HostPort("0.9.3", R.string.CHANGELOG_0_9_3));
		changelogEntries.add(new HostPort("0.9.2", R.string.CHANGELOG_0_9_2));
		changelogEntries.add(new HostPort("0.9.1", R.string.CHANGELOG_0_9_1));
		changelogEntries.add(new HostPort("0.9", R.string.CHANGELOG_0_9));
		
		TextView dynamic;
		// Each entry adds three views: a formatted title, the text and an empty TextView as a
		// spacer, so the 17 entries add 51 children.
		for (HostPort entry : changelogEntries) {
			dynamic = (TextView) factory.inflate(R.layout.changelog_entry_title, null);
			dynamic.setText(Strings.getFormattedString(R.string.CHANGES_IN, entry.host));
			content.addView(dynamic);
			
			dynamic = (TextView) factory.inflate(R.layout.changelog_entry_text, null);
			dynamic.setText(entry.port);
			content.addView(dynamic);
			dynamic = new TextView(activity);
			content.addView(dynamic);
		}
		
		return dialog;
	}
	
	public static void fillCredentialsDialog(int id, Dialog dialog) {
		SqueezeCommander.getActivity();
		// Only id 5 is filled; any other id, or a null currentCredentials, leaves the dialog as it
		// was built.
		switch (id) {
		case 5:
			final ServerModel creds = currentCredentials;
			if (creds != null) {
				// The fields exist once the dialog is created; a host may prepare it before that.
				dialog.create();
				((TextView)dialog.findViewById(R.id.cred_username)).setText(creds.getUserName());
				((TextView)dialog.findViewById(R.id.cred_password)).setText(creds.getPassword());
				dialog.setTitle(
						Strings.getFormattedString(R.string.CREDENTIALS_FOR_X,
								creds.getHost() + ":" + creds.getPort()));
			}
			break;
		
		default:
			break;
		}
	}

	public static ServerModel getCredentials() {
		return currentCredentials;
	}

	/**
	 * Must be called before fillCredentialsDialog for the dialog to show this server; the
	 * reference itself is stored.
	 */
	public static void setCredentials(ServerModel newCreds) {
		currentCredentials = newCreds;
	}

	/** The credentials dialog was answered or cancelled: it no longer belongs to a server. */
	public static void dismissCredentials() {
		currentCredentials = null;
	}
	
}
