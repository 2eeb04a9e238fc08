/*
 * Cancelling the dialog finishes the stored activity, so backing out of the dialog also closes
 * that screen.
 */
package de.lanvovik.android.squeezecommander.util;

import android.app.Activity;
import android.content.DialogInterface;

/**
 * Overrides the onCancel method
 */
final class FinishCancelListener implements DialogInterface.OnCancelListener {

	private Activity activity;

	FinishCancelListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		activity.finish();
	}
}
