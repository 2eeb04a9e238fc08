/*
 * Cancelling the dialog, e.g. with the back key, dismisses the credentials dialog through
 * DialogFactory.
 */
package de.lanvovik.android.squeezecommander.util;

import android.content.DialogInterface;

/**
 * Overrides the onCancel method
 */
final class DismissCancelListener implements DialogInterface.OnCancelListener {

	DismissCancelListener() {
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		DialogFactory.dismissCredentials();
	}
}
