/*
 * Any button press, whatever its index, dismisses the credentials dialog through DialogFactory
 * without storing entered values.
 */
package de.lanvovik.android.squeezecommander.util;

import android.content.DialogInterface;

/**
 * Overrides the onClick method
 */
final class DismissClickListener implements DialogInterface.OnClickListener {

	DismissClickListener() {
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		DialogFactory.dismissCredentials();
	}
}
